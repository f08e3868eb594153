/*
 * Error subclass that always reports code 16 and a single constant message string.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceInvalidStateUploadDataError extends Error {
    public DeviceInvalidStateUploadDataError() {
        super(16, "device invalid state upload data");
    }
}
