package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPStepInfo;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: today's steps (a) and a past day's (b, by day code).
 */
public interface CRPStepChangeListener {
    void a(CRPStepInfo stepInfo);

    void b(int day, CRPStepInfo stepInfo);
}
