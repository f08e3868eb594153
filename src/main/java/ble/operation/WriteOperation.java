/*
 * Describes a single characteristic write of one byte array, identified by service and
 * characteristic UUID, whose callback receives a WriteResult on success or a BleError on failure.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.WriteResult;

import java.util.UUID;

/**
 * Characteristic 写入操作
 */
public class WriteOperation extends BleOperation<WriteResult, BleError> {
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public byte[] data;
    public AsyncBleCallback<WriteResult, BleError> callback;

    public WriteOperation(UUID serviceUuid, UUID characteristicUuid, byte[] data, AsyncBleCallback<WriteResult, BleError> callback) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        // Stored as given, not copied, so the caller's later edits to the array are seen here.
        this.data = data;
        this.callback = callback;
    }

    @Override
    public AsyncBleCallback<WriteResult, BleError> getCallback() {
        return callback;
    }
}
