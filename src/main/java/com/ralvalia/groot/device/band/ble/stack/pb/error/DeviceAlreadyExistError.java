/*
 * Error subclass with a fixed code of 11 and a fixed message, identical in every instance.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceAlreadyExistError extends Error {
    public DeviceAlreadyExistError() {
        super(11, "device already exist");
    }
}
