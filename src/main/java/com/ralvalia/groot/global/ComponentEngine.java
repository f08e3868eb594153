/*
 * Sets up the shared network client once per process, with a user agent from UASetting and a
 * User-Type header.
 */
package com.ralvalia.groot.global;

import android.content.Context;

import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.entity.NetworkOption;
import com.ralvalia.groot.lib.component.network.okhttp.OkHttpRequestClient;
import com.ralvalia.groot.lib.log.Logger;

public class ComponentEngine {
    public static String moduleTag = "groot-global";
    public static boolean initialized = false;

    /**
     * The flag turns later calls into no-ops, so their arguments are ignored. AppRuntime.userType
     * is read only here, so it must be set before the first call for the header to carry it.
     */
    public static void init(Context context, boolean isDebug, String channel, int environment) {
        if (!initialized) {
            initialized = true;
            Logger.logInfo(moduleTag, "ComponentEngine.init");
            String userAgent = UASetting.getUserAgent(context, isDebug, channel, environment);
            ApiClient.init(OkHttpRequestClient.class, new NetworkOption.Builder()
                    .setDebug(isDebug)
                    .setUserAgent(userAgent)
                    .addHeader("User-Type", String.valueOf(AppRuntime.userType))
                    .build());
        }
    }
}
