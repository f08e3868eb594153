package com.caltenex.conn;

import android.bluetooth.BluetoothGatt;

import com.caltenex.standin.CRPWatch;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: closes a GATT
 * link; a closed link reports no further state.
 */
public class ConnectionCloser {
    public static void close(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        gatt.close();
        CRPWatch.get().onLinkClosed(gatt);
    }
}
