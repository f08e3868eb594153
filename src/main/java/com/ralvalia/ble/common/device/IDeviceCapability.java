package com.ralvalia.ble.common.device;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;

/**
 * What a device can do; a call it can't serve fails through notSupportApi.
 */
public interface IDeviceCapability {
    void notSupportApi(AsyncBleCallback callback);
}
