package com.caltenex.ble.conn.callback;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with whether quick view (raise to wake) is on.
 */
public interface CRPDeviceQuickViewCallback {
    void a(boolean enable);
}
