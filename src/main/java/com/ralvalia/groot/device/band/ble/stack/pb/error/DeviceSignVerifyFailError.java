/*
 * Error subclass that always passes code 9 and one constant message upward.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceSignVerifyFailError extends Error {
    public DeviceSignVerifyFailError() {
        super(9, "device sign verify fail");
    }
}
