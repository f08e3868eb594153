/*
 * Stand-in for Umeng's analytics SDK (not the real SDK, which no registry serves): the calls the
 * app makes are accepted and nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode {
        AUTO,
        MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void onKillProcess(Context context) {
    }
}
