/*
 * Read-descriptor operation with no target and no state; getCallback returns null instead of a
 * ReadDescriptorResult callback.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.ReadDescriptorResult;

public class NullReadDescriptorOperation extends BleOperation<ReadDescriptorResult, BleError> {
    @Override
    public AsyncBleCallback<ReadDescriptorResult, BleError> getCallback() {
        return null;
    }
}
