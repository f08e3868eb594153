package com.caltenex.ble.conn.callback;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with the firmware version.
 */
public interface CRPDeviceFirmwareVersionCallback {
    void a(String version);
}
