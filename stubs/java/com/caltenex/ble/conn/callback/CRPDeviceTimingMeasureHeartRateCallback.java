package com.caltenex.ble.conn.callback;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with the timed heart-rate interval in 5-minute units, 0 when off.
 */
public interface CRPDeviceTimingMeasureHeartRateCallback {
    void a(int interval);
}
