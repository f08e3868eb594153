/*
 * Descriptor-write operation with no target, value or callback; getCallback returns null every
 * time it is called.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;

public class StubDescriptorWriteOperation extends BleOperation<DescriptorWriteResult, BleError> {

    @Override
    public AsyncBleCallback<DescriptorWriteResult, BleError> getCallback() {
        return null;
    }

}
