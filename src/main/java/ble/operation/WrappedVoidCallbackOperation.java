/*
 * Holds a single callback with a Void result and nothing else; getCallback hands back the
 * constructor argument unchanged, so a null argument yields null.
 */
package ble.operation;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

/**
 * 纯回调操作
 */
public class WrappedVoidCallbackOperation extends BleOperation<Void, BleError> {
    public AsyncBleCallback<Void, BleError> callback;

    public WrappedVoidCallbackOperation(AsyncBleCallback<Void, BleError> callback) {
        this.callback = callback;

    }

    @Override
    public AsyncBleCallback<Void, BleError> getCallback() {
        return callback;
    }


}
