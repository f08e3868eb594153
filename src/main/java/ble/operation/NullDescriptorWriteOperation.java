/*
 * Descriptor-write operation with no state; getCallback always returns null, so anything handling
 * it must cope with a missing callback.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;

/**
 * 空操作, 回调为 null
 */
public class NullDescriptorWriteOperation extends BleOperation<DescriptorWriteResult, BleError> {

    @Override
    public AsyncBleCallback<DescriptorWriteResult, BleError> getCallback() {
        return null;
    }
}
