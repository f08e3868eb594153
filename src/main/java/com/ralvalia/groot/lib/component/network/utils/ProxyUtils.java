/*
 * Decides from the JVM http.proxyHost and http.proxyPort properties whether a path should use the
 * proxy, and logs the settings whenever either is set.
 */
package com.ralvalia.groot.lib.component.network.utils;

import android.text.TextUtils;

import com.ralvalia.groot.lib.log.Logger;

public class ProxyUtils {

    public static boolean shouldProxy(String path) {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPortStr = System.getProperty("http.proxyPort");
        int proxyPort = Integer.parseInt(proxyPortStr != null ? proxyPortStr : "-1");

        if (!TextUtils.isEmpty(proxyHost) || proxyPort > 0) {
            Logger.logInfo("groot-proxy", "path:" + path + " proxyAddress:" + proxyHost + " proxyPort:" + proxyPort);
        }
        // True only for a non-empty path without feedback when both a host and a port are set. A
        // missing port reads as -1, so a host alone gives false.
        boolean shouldProxy = !TextUtils.isEmpty(path)
                && !path.contains("feedback")
                && !TextUtils.isEmpty(proxyHost)
                && proxyPort != -1;
        return shouldProxy;
    }
}
