package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPPeriodTimeInfo;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with a period setting; type 1 is do-not-disturb, 2 the quick-view period.
 */
public interface CRPDevicePeriodTimeCallback {
    void a(int type, CRPPeriodTimeInfo periodTimeInfo);
}
