package com.caltenex.ble.conn.listener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: told each link state (0 disconnected, 1 connecting, 2 connected).
 */
public interface CRPBleConnectionStateListener {
    void a(int state);
}
