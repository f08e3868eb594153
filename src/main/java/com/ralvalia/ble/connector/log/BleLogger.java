/*
 * Each level method picks the sink once per line, so calling setCallback with null sends later
 * lines back to logcat.
 */
package com.ralvalia.ble.connector.log;

import android.util.Log;

/**
 * The BLE stack's log: lines go to the callback given to BleEngine.init, or to logcat before that.
 */
public final class BleLogger {
    /**
     * Volatile so a callback set on one thread is seen by every thread that logs.
     */
    private static volatile BleLogCallback callback;

    private BleLogger() {
    }

    public static void setCallback(BleLogCallback logCallback) {
        callback = logCallback;
    }

    public static void d(String tag, String msg) {
        // Read once into a local so a concurrent setCallback(null) cannot clear it between the
        // check and the call.
        BleLogCallback c = callback;
        if (c != null) {
            c.debug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        BleLogCallback c = callback;
        if (c != null) {
            c.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        BleLogCallback c = callback;
        if (c != null) {
            c.error(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
