/*
 * Error subclass whose every instance carries code 4 and the same message.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceInvalidParaError extends Error {
    public DeviceInvalidParaError() {
        super(4, "device invalid param");
    }
}
