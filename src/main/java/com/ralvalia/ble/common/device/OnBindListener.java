package com.ralvalia.ble.common.device;

import com.ralvalia.ble.common.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.error.ServerError;

/**
 * The steps of a bind; onServerBind asks the app to register the device with the server and to
 * answer through the callback.
 */
public interface OnBindListener {
    void onConnecting();

    void onConfirming();

    void onBinding();

    void onServerBind(RalvaliaDeviceBindInfo bindInfo, AsyncBleCallback<Void, ServerError> callback);

    void onSuccess();

    void onFailure(BleError error);
}
