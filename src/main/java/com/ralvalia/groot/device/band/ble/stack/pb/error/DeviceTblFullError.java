/*
 * Error subclass whose every instance carries code 7 and the same message.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceTblFullError extends Error {
    public DeviceTblFullError() {
        super(7, "device tbl full");
    }
}
