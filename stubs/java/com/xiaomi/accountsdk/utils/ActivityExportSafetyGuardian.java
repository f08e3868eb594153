/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.utils;

import android.content.Context;
import android.content.Intent;

/** Marks an intent as started from this app's own package. */
public class ActivityExportSafetyGuardian {
    private static final ActivityExportSafetyGuardian INSTANCE = new ActivityExportSafetyGuardian();

    public static ActivityExportSafetyGuardian getInstance() {
        return INSTANCE;
    }

    public void sign(Context context, Intent intent) {
        intent.putExtra("export_safety_caller", context.getPackageName());
    }
}
