/*
 * Plain stand-in of the phone-number SDK (com.xiaomi.phonenum), which is not rebuilt: only the
 * members the app's copied SDK files call. Network calls go to the app's server setting.
 */
package com.xiaomi.phonenum.http;

public abstract class HttpFactory {
    public abstract HttpClient createHttpClient();
}
