/*
 * Error subclass fixed at code 1, the lowest code among these classes.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceLowPowerError extends Error {
    public DeviceLowPowerError() {
        super(1, "device low power");
    }
}
