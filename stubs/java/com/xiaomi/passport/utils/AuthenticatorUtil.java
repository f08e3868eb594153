/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.accounts.AccountAuthenticatorResponse;
import com.xiaomi.passport.ui.NotificationActivity;
import com.xiaomi.passport.uicontroller.NotificationWebView;

public class AuthenticatorUtil {
    public static void handleAccountAuthenticatorResponse(android.accounts.AccountAuthenticatorResponse response,
            Bundle result) {
        if (response != null) {
            response.onResult(result);
        }
    }

    public static void handleAccountAuthenticatorResponse(AccountAuthenticatorResponse response, Bundle result) {
        if (response != null) {
            response.onResult(result);
        }
    }

    /** Opens the server's notification page (identity check) for the given service. */
    public static Intent getNotificationIntent(Context context, String notificationUrl, String serviceId,
            boolean needCallback, Bundle extras, boolean onSetupGuide) {
        Intent intent = new Intent(context, NotificationActivity.class);
        NotificationWebView.putExtraForNotificationWebView(intent,
                new NotificationWebView.ExternalParams(notificationUrl, needCallback));
        intent.putExtra("service_id", serviceId);
        intent.putExtra("extra_show_skip_login", onSetupGuide);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
