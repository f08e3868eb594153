/*
 * Descriptor-write operation with no target or data whose getCallback returns null, so it carries
 * no callback to notify.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;

public class DefaultDescriptorWriteOperation extends BleOperation<DescriptorWriteResult, BleError> {
    @Override
    public AsyncBleCallback<DescriptorWriteResult, BleError> getCallback() {
        return null;
    }
}
