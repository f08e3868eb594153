/*
 * Error subclass fixed at code 6; its message never varies between instances.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceExeFailError extends Error {
    public DeviceExeFailError() {
        super(6, "device exe fail");
    }
}
