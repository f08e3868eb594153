/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.content.res.Resources;

/** Reads the status bar's height for screens drawn under a translucent status bar. */
public class SystemBarTintManager {
    private final SystemBarConfig config;

    public SystemBarTintManager(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        config = new SystemBarConfig(id > 0 ? res.getDimensionPixelSize(id) : 0);
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    public static class SystemBarConfig {
        private final int statusBarHeight;

        SystemBarConfig(int statusBarHeight) {
            this.statusBarHeight = statusBarHeight;
        }

        public int getPixelInsetTop(boolean withActionBar) {
            return statusBarHeight;
        }
    }
}
