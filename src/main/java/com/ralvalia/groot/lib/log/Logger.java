/*
 * Sends each message to Android logcat and to the orhanobut logger, whose disk adapter init
 * registers. logcatEnabled gates logcat at every level. diskLogEnabled gates only debug: error,
 * info, warning and throwable messages always reach the orhanobut logger, and verbose never does.
 */
package com.ralvalia.groot.lib.log;

import android.content.Context;
import android.util.Log;

public class Logger {

    public static boolean logcatEnabled;
    public static boolean diskLogEnabled;

    public static void logDebug(String tag, String message) {
        if (logcatEnabled) {
            Log.d(tag, message);
        }
        if (diskLogEnabled) {
            // t sets a one-shot tag for the next orhanobut call, so it must come directly before
            // it.
            com.orhanobut.logger.Logger.t(tag);
            com.orhanobut.logger.Logger.d(message);
        }
    }

    public static void logVerbose(String tag, String message) {
        if (logcatEnabled) {
            Log.v(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (logcatEnabled) {
            Log.e(tag, message);
        }
        com.orhanobut.logger.Logger.t(tag);
        com.orhanobut.logger.Logger.e(message);
    }

    public static void logInfo(String tag, String message) {
        if (logcatEnabled) {
            Log.i(tag, message);
        }
        com.orhanobut.logger.Logger.t(tag);
        com.orhanobut.logger.Logger.i(message);
    }

    public static void logWithThrowable(String tag, String message, Throwable tr) {
        if (logcatEnabled) {
            // Logged at info level, with the stack trace appended after a newline.
            Log.i(tag, message + "\n" + Log.getStackTraceString(tr));
        }
        com.orhanobut.logger.Logger.t(tag);
        com.orhanobut.logger.Logger.i(message + "\n" + Log.getStackTraceString(tr));
    }

    public static void logWarning(String tag, String message) {
        if (logcatEnabled) {
            Log.w(tag, message);
        }
        com.orhanobut.logger.Logger.t(tag);
        com.orhanobut.logger.Logger.w(message);
    }

    /**
     * Sets both flags and registers another disk adapter on each call.
     */
    public static void init(Context context, boolean logcatEnabled, boolean diskLogEnabled) {
        Logger.logcatEnabled = logcatEnabled;
        Logger.diskLogEnabled = diskLogEnabled;
        com.orhanobut.logger.Logger.addLogAdapter(new GrootDiskLogAdapter(context));
    }
}
