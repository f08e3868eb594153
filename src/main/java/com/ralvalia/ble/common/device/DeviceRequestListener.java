package com.ralvalia.ble.common.device;

/**
 * Receiver of a device's own requests.
 */
public interface DeviceRequestListener {
}
