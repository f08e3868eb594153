/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows an operator's licence page. */
public class LicenseActivity extends Activity {
    public static Intent newCustomLicenseInstance(Context context, String url) {
        return new Intent(context, LicenseActivity.class).putExtra("license_url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("license_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
