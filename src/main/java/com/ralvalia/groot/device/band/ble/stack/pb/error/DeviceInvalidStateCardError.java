/*
 * Error subclass that always reports code 15 with an unchanging message text.
 */
package com.ralvalia.groot.device.band.ble.stack.pb.error;

import com.ralvalia.groot.lib.common.error.Error;

public class DeviceInvalidStateCardError extends Error {
    public DeviceInvalidStateCardError() {
        super(15, "device invalid state card");
    }
}
