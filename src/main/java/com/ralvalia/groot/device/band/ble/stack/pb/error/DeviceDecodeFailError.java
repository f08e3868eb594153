/*
 * Error subclass that always passes code 2 and one constant message to the parent constructor.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceDecodeFailError extends Error {
    public DeviceDecodeFailError() {
        super(2, "device decode fail");
    }
}
