package com.caltenex.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.connection.BleDeviceImpl;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the entry
 * point. a() gives the client, b(mac) the watch at that address, as the tree's BleDeviceImpl.
 */
public class CRPBleClient {
    private final Context context;
    private final BluetoothManager bluetoothManager;

    private CRPBleClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public static CRPBleClient a(Context context) {
        return new CRPBleClient(context);
    }

    public CRPBleDevice b(String mac) {
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        return new BleDeviceImpl(context, adapter.getRemoteDevice(mac), bluetoothManager);
    }
}
