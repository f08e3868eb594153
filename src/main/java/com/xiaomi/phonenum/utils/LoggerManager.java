package com.xiaomi.phonenum.utils;

import android.util.Log;

public class LoggerManager {
    private static String TAG = "phoneNum";
    private static volatile Logger realLogger = new Logger() {
        @Override
        public void d(String tag, String msg) {
            // Debug messages go out at verbose level.
            Log.v(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable e) {
            Log.e(tag, msg, e);
        }
    };
    /**
     * This is the instance getLogger() returns until setLogger() installs another. Debug output is dropped, and other messages are
     * logged under the fixed "phoneNum" tag with the caller's tag prefixed, as in
     * "SmsObtainer_sendSmsAndWait Interrupted".
     */
    private static volatile Logger logger = new Logger() {
        @Override
        public void d(String tag, String msg) {

        }

        @Override
        public void e(String tag, String msg) {
            Log.e(TAG, tag + "_" + msg);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(TAG, tag + "_" + msg);
        }

        @Override
        public void e(String tag, String msg, Throwable e) {
            Log.e(TAG, tag + "_" + msg, e);
        }
    };

    public static Logger getLogger() {
        return logger;
    }

    public static void setLogger(Logger logger) {
        LoggerManager.realLogger = logger;
        LoggerManager.logger = logger;
    }

}
