package com.xiaomi.phonenum.utils;

/** Where the phone-number helpers write their log lines (LoggerManager holds the one in use). */
public interface Logger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg, Throwable e);
}
