/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.http;

public class HttpClientConfig {
    static volatile long connectTimeoutMs = 10000;
    static volatile long waitCellularTimeoutMs = 5000;

    public static void setDefaultConnectTimeoutMs(long ms) {
        connectTimeoutMs = ms;
    }

    public static void setDefaultWaitCellularTimeoutMs(long ms) {
        waitCellularTimeoutMs = ms;
    }
}
