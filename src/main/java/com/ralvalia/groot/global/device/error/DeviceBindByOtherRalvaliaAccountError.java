package com.ralvalia.groot.global.device.error;

import com.ralvalia.groot.lib.common.error.Error;

/**
 * Bind error for a device held by another Ralvalia account. Code -1 is not unique to it.
 */
public class DeviceBindByOtherRalvaliaAccountError extends Error {

    public DeviceBindByOtherRalvaliaAccountError() {
        super(-1, "device has bind by other ralvalia account");
    }
}
