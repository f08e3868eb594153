package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

/**
 * Fixed code 8 and message; every instance is identical.
 */
public class DeviceEncodeFailError extends Error {
    public DeviceEncodeFailError() {
        super(8, "device encode fail");
    }
}
