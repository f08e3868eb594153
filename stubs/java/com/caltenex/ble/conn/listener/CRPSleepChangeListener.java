package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPSleepInfo;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: today's sleep (a) and a past day's (b, by day code).
 */
public interface CRPSleepChangeListener {
    void a(CRPSleepInfo sleepInfo);

    void b(int day, CRPSleepInfo sleepInfo);
}
