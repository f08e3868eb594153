/*
 * Pairs a GATT characteristic with an int status in public fields.
 */
package com.ralvalia.ble.connector.request.result;

import android.bluetooth.BluetoothGattCharacteristic;

public class WriteResult {
    public BluetoothGattCharacteristic characteristic;
    public int status;
}
