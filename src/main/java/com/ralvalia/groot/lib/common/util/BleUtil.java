package com.ralvalia.groot.lib.common.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Bluetooth adapter: its state and the system bonds (pairings) to devices.
 */
@SuppressLint("MissingPermission")
public class BleUtil {

    public static boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static List<BluetoothDevice> getSystemBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> devices = new ArrayList<>();
        if (adapter != null && adapter.getBondedDevices() != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        return devices;
    }

    public static boolean hasBond(String mac) {
        for (BluetoothDevice device : getSystemBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(mac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts pairing with the device; false if it could not start.
     */
    public static boolean createBound(String mac) throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase()).createBond();
    }

    /**
     * Removes the system bond with the device, if there is one.
     */
    public static void removeBond(String mac) throws Exception {
        for (BluetoothDevice device : getSystemBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(mac)) {
                BluetoothDevice.class.getMethod("removeBond").invoke(device);
            }
        }
    }

    /**
     * Removes the bond; a failure is only reported in the result.
     */
    public static boolean unPairDevice(BluetoothDevice device) {
        try {
            Object removed = BluetoothDevice.class.getMethod("removeBond").invoke(device);
            return Boolean.TRUE.equals(removed);
        } catch (Exception e) {
            return false;
        }
    }
}
