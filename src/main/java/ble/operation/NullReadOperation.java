/*
 * Read operation carrying no target or callback; getCallback returns null for the ReadResult
 * callback type.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.ReadResult;

public class NullReadOperation extends BleOperation<ReadResult, BleError> {
    @Override
    public AsyncBleCallback<ReadResult, BleError> getCallback() {
        return null;
    }

}
