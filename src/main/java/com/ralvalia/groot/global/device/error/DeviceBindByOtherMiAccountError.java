/*
 * Bind error carrying code -1, the same code as the other shown bind errors, so callers tell them
 * apart by type.
 */
package com.ralvalia.groot.global.device.error;

import com.ralvalia.groot.lib.common.error.Error;

/**
 * 设备已被其他小米账户绑定
 */
public class DeviceBindByOtherMiAccountError extends Error {

    public DeviceBindByOtherMiAccountError() {
        super(-1, "device has bind by other mi account");
    }
}
