/*
 * Static helpers over the Android Bluetooth API: adapter state, bonded devices, characteristic
 * property tests and a reflective refresh of the service cache. The adapter helpers and
 * clearGattCache answer false or an empty list when the adapter or gatt is missing, instead of
 * throwing.
 */
package com.ralvalia.ble.connector.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public final class BleUtil {
    private BleUtil() {
    }

    public static boolean isBleEnabled() {
        // getDefaultAdapter is null on a device without Bluetooth, and that reads as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static Collection<BluetoothDevice> getSystemBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter or bond set gives a new empty list, never null. Otherwise the system's
        // own set is returned.
        if (adapter == null || adapter.getBondedDevices() == null) {
            return new ArrayList<>();
        }
        return adapter.getBondedDevices();
    }

    /**
     * Each property test masks one flag bit of getProperties, so a characteristic with several
     * properties passes the test for each of its flags.
     */
    public static boolean isCharacteristicReadable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
    }

    public static boolean isCharacteristicWritable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
    }

    public static boolean isCharacteristicNoRspWritable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
    }

    public static boolean isCharacteristicNotifiable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
    }

    public static boolean isCharacteristicIndicatable(BluetoothGattCharacteristic c) {
        return (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
    }

    /**
     * Drops the system's cached services of the connection (the hidden BluetoothGatt.refresh).
     */
    public static boolean clearGattCache(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        try {
            // getMethod finds only a public refresh that takes no parameters.
            Method refresh = gatt.getClass().getMethod("refresh");
            return (boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            return false;
        }
    }
}
