package com.ralvalia.watch.protocol.listener;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

/**
 * Checks the bind state the watch reports at login against the account's devices, and answers
 * the state login goes on with.
 */
public interface OnBindStateSyncListener {
    void onSync(PBDevice.DeviceStatus deviceStatus, AsyncBleCallback<PBDevice.DeviceStatus, BleError> callback);
}
