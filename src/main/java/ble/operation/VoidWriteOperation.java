/*
 * Describes a single write of one byte array to a characteristic in a service, reporting only
 * success or a BleError through a Void-result callback.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

import java.util.UUID;

/**
 * Characteristic 写入操作
 */
public class VoidWriteOperation extends BleOperation<Void, BleError> {
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public byte[] data;
    public AsyncBleCallback<Void, BleError> callback;

    public VoidWriteOperation(UUID serviceUuid, UUID characteristicUuid, byte[] data, AsyncBleCallback<Void, BleError> callback) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        // Kept by reference without copying, so later changes to the caller's array show here.
        this.data = data;
        this.callback = callback;
    }

    @Override
    public AsyncBleCallback<Void, BleError> getCallback() {
        return callback;
    }
}
