/*
 * Supplies static card-environment defaults: the device is the package name, or null without a
 * Context; the secure type is always AUTH; and isDalmeDor is always false.
 */
package com.miui.tsmclient.util;

import android.content.Context;

import com.miui.tsmclient.common.net.request.BaseRequest;

public class CardEnvironmentConfig {
    private CardEnvironmentConfig() {
    }

    public static String getDefaultDevice() {
        Context context = EnvironmentConfig.getContext();
        return context == null ? null : context.getPackageName();
    }

    public static BaseRequest.RequestType getDefaultSecureType() {
        return BaseRequest.RequestType.AUTH;
    }

    public static boolean isDalmeDor() {
        return false;
    }
}
