/*
 * Descriptor-write operation holding no fields; getCallback returns null, so there is no callback
 * to deliver a result to.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;

public class EmptyDescriptorWriteOperation extends BleOperation<DescriptorWriteResult, BleError> {

    @Override
    public AsyncBleCallback<DescriptorWriteResult, BleError> getCallback() {
        return null;
    }

}
