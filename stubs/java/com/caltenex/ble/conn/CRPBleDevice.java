package com.caltenex.ble.conn;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a watch that
 * can be connected (the tree's com.caltenex.connection.BleDeviceImpl).
 */
public interface CRPBleDevice {
    CRPBleConnection connect();
}
