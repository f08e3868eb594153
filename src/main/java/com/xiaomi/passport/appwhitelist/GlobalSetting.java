/*
 * Holds one process-wide Context. setGlobalContext rejects null and keeps the application context
 * of what it receives; readers see null until the first set.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.Context;

public class GlobalSetting {

    private static Context globalContext;

    public static Context getGlobalContext() {
        return globalContext;
    }

    public static void setGlobalContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("globalContext == null");
        }
        globalContext = context.getApplicationContext();
    }
}
