/*
 * Stand-in for the card-service SDK's environment settings (not served): the app's context, and
 * whether the SDK talks to its staging servers.
 */
package com.miui.dalmedor.util;

import android.content.Context;

public class EnvironmentConfig {
    private static boolean sStaging;

    public static void initialize(Context context, String appId) {
        com.miui.tsmclient.util.EnvironmentConfig.initialize(context);
    }

    public static void setStaging(boolean staging) {
        sStaging = staging;
    }

    public static boolean isStaging() {
        return sStaging;
    }
}
