/*
 * Describes a write of a pre-split list of byte chunks to one characteristic of one service,
 * carrying the callback that receives completion or a BleError.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

import java.util.List;
import java.util.UUID;

/**
 * 分包写入操作
 */
public class ChunkedWriteOperation extends BleOperation<Void, BleError> {
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public List<byte[]> chunks;
    public AsyncBleCallback<Void, BleError> callback;
    /**
     * Not set by the constructor, so it stays 0 unless assigned afterwards.
     */
    public int writeType;

    public ChunkedWriteOperation(UUID serviceUuid, UUID characteristicUuid, List<byte[]> chunks, AsyncBleCallback<Void, BleError> callback) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.chunks = chunks;
        this.callback = callback;
    }

    @Override
    public AsyncBleCallback<Void, BleError> getCallback() {
        return callback;
    }


}
