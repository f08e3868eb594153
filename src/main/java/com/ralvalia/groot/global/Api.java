/*
 * Builds service URLs by substituting a name into AppRuntime.serverUrlFormat, which must be set
 * before either method is called.
 */
package com.ralvalia.groot.global;

import android.text.TextUtils;

import com.ralvalia.groot.global.model.GlobalSharedPrefs;

public class Api {
    public static String serviceName = "";

    public static String getWebBaseUrl(boolean isConsumer) {
        return String.format(AppRuntime.serverUrlFormat, isConsumer ? "consumer" : "band-h5");
    }

    public static String buildApiUrl(String... service) {
        // Only the first argument is used, and serviceName when there is none. For the name
        // "user", env "3" puts "develop-user-api" into the format's placeholder, env "0" or "2"
        // puts "test-user-api", and any other env value adds no prefix.
        String name = service.length > 0 ? service[0] : serviceName;
        String env = GlobalSharedPrefs.getEnv();
        String envPrefix = "";
        if (TextUtils.equals(env, "0")
                || TextUtils.equals(env, "2")) {
            envPrefix = "test-";
        } else if (TextUtils.equals(env, "3")) {
            envPrefix = "develop-";
        }
        return String.format(AppRuntime.serverUrlFormat, envPrefix + name + "-api");
    }
}
