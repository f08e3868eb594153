/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.utils;

import android.app.Activity;

/** Checks that the starting intent's extras can be read (a malformed parcel throws). */
public class ParcelableAttackGuardian {
    public boolean safeCheck(Activity activity) {
        try {
            if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                activity.getIntent().getExtras().size();
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
