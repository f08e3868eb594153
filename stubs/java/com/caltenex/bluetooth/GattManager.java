package com.caltenex.bluetooth;

import android.bluetooth.BluetoothGatt;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the GATT link in
 * use and the file packet size, when one was agreed (none is here).
 */
public class GattManager {
    private static final GattManager INSTANCE = new GattManager();
    private BluetoothGatt gatt;

    public static GattManager getInstance() {
        return INSTANCE;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public boolean hasCustomPacketSize() {
        return false;
    }

    public int getCustomPacketSize() {
        return 0;
    }
}
