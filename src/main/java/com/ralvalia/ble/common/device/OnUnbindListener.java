package com.ralvalia.ble.common.device;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

/**
 * The steps of an unbind; onServerUnbind asks the app to unbind on the server first.
 */
public interface OnUnbindListener {
    void onServerUnbind(AsyncBleCallback<Void, BleError> callback);

    void onSuccess();

    void onFailure(BleError error);
}
