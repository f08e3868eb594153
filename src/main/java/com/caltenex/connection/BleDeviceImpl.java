/*
 * Wraps one BluetoothDevice as a connectable watch. Connecting stores the device address globally
 * and then hands this device's single session callback to a GattConnector. Equality and hash
 * follow the wrapped BluetoothDevice.
 */
package com.caltenex.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.connector.BleConnector;
import com.caltenex.util.AddressHolder;

public class BleDeviceImpl implements CRPBleDevice {

    public BluetoothDevice device;
    public BleConnector connector;
    /**
     * Created once per device wrapper and passed to every connect call, so reconnecting reuses the
     * same session state.
     */
    public BleGattCallback session = new BleGattCallback();

    public BleDeviceImpl(Context context, BluetoothDevice device,
                         BluetoothManager bluetoothManager) {
        this.device = device;
        this.connector = new GattConnector(context, device);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public CRPBleConnection connect() {
        // The address is stored before the GATT connection is opened.
        AddressHolder.setAddress(device.getAddress());
        return connector.connect(session);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BleDeviceImpl)) return false;
        BleDeviceImpl iBleDevice = (BleDeviceImpl) o;
        // Two wrappers count as equal when they wrap equal BluetoothDevice objects, and hashCode
        // matches this by using the device's hash.
        return device.equals(iBleDevice.getDevice());
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
