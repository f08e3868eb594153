/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.accountsdk.account.XMPassport;

/** Opens the account server's page for a forgotten password. */
public class GetBackPasswordExecutor {
    public static void execute(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(XMPassport.URLs.URL_ACCOUNT_BASE + "/forgetPassword")));
    }

    /** Nothing runs in the background here: the page is the browser's. */
    public static void stopIfNeeded() {
    }
}
