/*
 * Bind error that keeps the other account's uid for display and puts it in the message.
 */
package com.ralvalia.groot.global.device.error;

import android.text.TextUtils;

import com.ralvalia.groot.lib.common.error.Error;

/**
 * 设备已被其他小米账户绑定
 */
@SuppressWarnings("SpellCheckingInspection")
public class DeviceBindByUnknownMiAccountError extends Error {
    /**
     * Never null after construction: null or empty input becomes "".
     */
    public String mDisplayMiUid;

    public DeviceBindByUnknownMiAccountError(String miUid) {
        // The message concatenates the raw argument, so a null uid shows as "null" here even
        // though mDisplayMiUid is "".
        super(-1, "device has bind by unknown mi account:" + miUid);
        if (TextUtils.isEmpty(miUid)) {
            mDisplayMiUid = "";
        } else {
            mDisplayMiUid = miUid;
        }
    }
}
