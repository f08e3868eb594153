/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.passport.uicontroller.NotificationWebView;

/** Shows the notification page and answers with the signed-in user when it ends. */
public class NotificationActivity extends Activity implements NotificationWebView.NotificationEndListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationWebView webView = new NotificationWebView(this, this);
        setContentView(webView);
        String url = getIntent().getStringExtra("notification_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onLoginEnd(String userId, String token) {
        setResult(RESULT_OK, new Intent().putExtra("extra_user_id", userId).putExtra("extra_authtoken", token));
        finish();
    }

    @Override
    public void onNeedRelogin() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
