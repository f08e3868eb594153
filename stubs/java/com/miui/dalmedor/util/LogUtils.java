/*
 * Stand-in for the card-service SDK's log helper (not served): writes to the platform log.
 */
package com.miui.dalmedor.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "dalmedor";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
