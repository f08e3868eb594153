/*
 * Error subclass that always reports code 13 with an unchanging message text.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceInvalidStateRunningError extends Error {
    public DeviceInvalidStateRunningError() {
        super(13, "device invalid state running");
    }
}
