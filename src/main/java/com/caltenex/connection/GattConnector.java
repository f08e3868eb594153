/*
 * Opens a GATT connection to one device with the given session callback and publishes the
 * resulting gatt through GattManager. It then attaches its single BleConnectionImpl to that
 * session and returns it.
 */
package com.caltenex.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.bluetooth.GattManager;
import com.caltenex.connector.BleConnector;

public class GattConnector implements BleConnector {
    public BleConnectionImpl connection = new BleConnectionImpl();
    public BluetoothDevice device;
    public Context context;

    public GattConnector(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public CRPBleConnection connect(BleGattCallback connteHolder) {
        BluetoothGatt gatt = createGatt(connteHolder);
        // The gatt is stored globally before attach, so close and transfers find it through
        // GattManager.
        GattManager.getInstance().setGatt(gatt);
        connection.attach(connteHolder);
        return connection;
    }

    public final BluetoothGatt createGatt(BluetoothGattCallback gattCallback) {
        BluetoothGatt gatt;
        // API 23 and later request the LE transport explicitly; older versions use the default
        // transport. Both calls pass autoConnect as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context, false, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }
        return gatt;
    }
}
