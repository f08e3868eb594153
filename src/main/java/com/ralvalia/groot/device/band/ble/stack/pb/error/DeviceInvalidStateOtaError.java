/*
 * Error subclass that always reports code 14 with an unchanging message text.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceInvalidStateOtaError extends Error {
    public DeviceInvalidStateOtaError() {
        super(14, "device invalid state ota");
    }
}
