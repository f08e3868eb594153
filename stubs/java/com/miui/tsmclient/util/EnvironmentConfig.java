/*
 * Stand-in for the card-service (TSM) SDK's environment: the application context it runs in.
 */
package com.miui.tsmclient.util;

import android.content.Context;

public class EnvironmentConfig {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
