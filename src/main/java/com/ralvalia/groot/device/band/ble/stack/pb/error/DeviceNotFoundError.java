/*
 * Error subclass fixed at code 3 with an unchanging message text.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceNotFoundError extends Error {
    public DeviceNotFoundError() {
        super(3, "device not found(unknown)");
    }
}
