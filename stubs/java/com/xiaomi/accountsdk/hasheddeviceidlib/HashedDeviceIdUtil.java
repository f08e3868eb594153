/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.hasheddeviceidlib;

import android.content.Context;
import android.provider.Settings;

import com.xiaomi.accountsdk.utils.CloudCoder;

import java.nio.charset.StandardCharsets;

/** A device id hashed from the phone's Android id. */
public class HashedDeviceIdUtil {
    private final Context context;

    public HashedDeviceIdUtil(Context context) {
        this.context = context;
    }

    public String getHashedDeviceIdNoThrow() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return CloudCoder.getDataSha1Digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
    }
}
