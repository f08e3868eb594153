package com.caltenex.ble.conn.listener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the watch's phone and music keys, by operation code.
 */
public interface CRPPhoneOperationListener {
    void a(int operation);
}
