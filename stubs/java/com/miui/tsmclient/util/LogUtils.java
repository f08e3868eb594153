/*
 * Stand-in for the card-service (TSM) SDK's log helper: writes to the platform log.
 */
package com.miui.tsmclient.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "tsmclient";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
