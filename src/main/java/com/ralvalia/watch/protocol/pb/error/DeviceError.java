package com.ralvalia.watch.protocol.pb.error;

import com.ralvalia.ble.connector.error.BleError;

/**
 * The watch answered a request with a non-zero result code; the code is the watch's own (13: no
 * data to upload).
 */
public class DeviceError extends BleError {
    public DeviceError(int code) {
        super(code, code, "device error code " + code);
    }
}
