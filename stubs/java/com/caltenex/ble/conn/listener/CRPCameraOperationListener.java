package com.caltenex.ble.conn.listener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the watch's camera-shutter key.
 */
public interface CRPCameraOperationListener {
    void a();
}
