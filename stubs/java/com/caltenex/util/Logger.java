package com.caltenex.util;

import android.util.Log;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: its log.
 */
public class Logger {
    public static void log(String message) {
        Log.d("CRPSdk", message);
    }
}
