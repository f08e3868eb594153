package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPStepsCategoryInfo;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a day's steps in 30-minute slots.
 */
public interface CRPStepsCategoryChangeListener {
    void a(CRPStepsCategoryInfo stepsCategoryInfo);
}
