/*
 * Error subclass with code 5 and one constant message per instance.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceNoMemError extends Error {
    public DeviceNoMemError() {
        super(5, "device no mem");
    }
}
