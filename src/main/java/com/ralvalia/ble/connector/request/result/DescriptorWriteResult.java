/*
 * Pairs a GATT descriptor with an int status in public fields.
 */
package com.ralvalia.ble.connector.request.result;

import android.bluetooth.BluetoothGattDescriptor;

public class DescriptorWriteResult {
    public BluetoothGattDescriptor descriptor;
    public int status;
}
