/*
 * Operation that carries only a Void-result callback and no device target or data; getCallback
 * returns exactly the callback passed in, null included.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

/**
 * 纯回调操作
 */
public class VoidCallbackOperation extends BleOperation<Void, BleError> {
    public AsyncBleCallback<Void, BleError> callback;

    public VoidCallbackOperation(AsyncBleCallback<Void, BleError> callback) {
        this.callback = callback;
    }

    @Override
    public AsyncBleCallback<Void, BleError> getCallback() {
        return callback;
    }


}
