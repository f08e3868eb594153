package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with the watch's alarms.
 */
public interface CRPDeviceAlarmClockCallback {
    void a(List<CRPAlarmClockInfo> alarmClockList);
}
