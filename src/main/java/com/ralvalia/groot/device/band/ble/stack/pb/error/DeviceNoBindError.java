/*
 * Error subclass whose every instance carries code 10 and the same message.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceNoBindError extends Error {
    public DeviceNoBindError() {
        super(10, "device no bind");
    }
}
