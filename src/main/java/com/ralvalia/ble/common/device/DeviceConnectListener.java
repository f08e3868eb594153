package com.ralvalia.ble.common.device;

import com.ralvalia.ble.connector.error.BleError;

/**
 * A device's connection as its users see it: connecting, logged in (ready), lost, failed.
 */
public interface DeviceConnectListener {
    void onConnecting();

    void onLoginSuccess();

    void onDisconnected(BleError error);

    void onFailure(BleError error);
}
