package com.caltenex.ble.conn.callback;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with the heart-rate alert limit and whether it is on.
 */
public interface CRPDeviceMaxHeartRateCallback {
    void a(int maxHeartRate, boolean enable);
}
