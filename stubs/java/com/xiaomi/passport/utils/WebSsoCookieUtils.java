/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

public class WebSsoCookieUtils {
    /** The "sns_bind" value out of a page's cookie string, or null. */
    public static String getSnsBindCookie(String cookies) {
        if (cookies == null) {
            return null;
        }
        for (String part : cookies.split(";")) {
            String p = part.trim();
            if (p.startsWith("sns_bind=")) {
                return p.substring("sns_bind=".length());
            }
        }
        return null;
    }
}
