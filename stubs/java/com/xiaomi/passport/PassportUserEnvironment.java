/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.xiaomi.accountsdk.utils.CloudCoder;

import java.nio.charset.StandardCharsets;

/** Hashed facts about the phone that the server weighs at sign-in. */
public class PassportUserEnvironment {
    public static class Holder {
        private static final PassportUserEnvironment INSTANCE = new PassportUserEnvironment();

        public static PassportUserEnvironment getInstance() {
            return INSTANCE;
        }
    }

    public String[] getEnvInfoArray(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new String[]{hash(androidId), hash(Build.MODEL), hash(Build.MANUFACTURER)};
    }

    private static String hash(String value) {
        return CloudCoder.getDataSha1Digest(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }
}
