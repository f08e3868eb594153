package com.caltenex.connector;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.connection.BleGattCallback;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: opens the link
 * of one session (the tree's GattConnector).
 */
public interface BleConnector {
    CRPBleConnection connect(BleGattCallback session);
}
