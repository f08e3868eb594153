/*
 * Describes a descriptor write addressed by service and characteristic UUID, holding the callback
 * that receives a DescriptorWriteResult or a BleError; getCallback returns the callback given to
 * the constructor, which may be null.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;

import java.util.UUID;

/**
 * Descriptor 写入操作
 */
public class DescriptorWriteOperation extends BleOperation<DescriptorWriteResult, BleError> {
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public AsyncBleCallback<DescriptorWriteResult, BleError> callback;

    public DescriptorWriteOperation(UUID serviceUuid, UUID characteristicUuid, AsyncBleCallback<DescriptorWriteResult, BleError> callback) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
    }

    @Override
    public AsyncBleCallback<DescriptorWriteResult, BleError> getCallback() {
        return callback;
    }
}
