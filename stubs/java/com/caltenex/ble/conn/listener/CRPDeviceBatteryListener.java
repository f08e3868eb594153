package com.caltenex.ble.conn.listener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: battery level in percent (a) and battery notification state (b).
 */
public interface CRPDeviceBatteryListener {
    void a(int battery);

    void b(boolean subscribe);
}
