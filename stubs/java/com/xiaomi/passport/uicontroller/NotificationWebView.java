/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.uicontroller;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the server's notification page; when the page goes to its "finish" address the sign-in
 * cookies (userId, passToken) are handed to the listener.
 */
public class NotificationWebView extends WebView {
    public interface NotificationEndListener {
        void onLoginEnd(String userId, String passToken);

        void onNeedRelogin();
    }

    public static class ExternalParams {
        public final String notificationUrl;
        public final boolean needCallback;

        public ExternalParams(String notificationUrl, boolean needCallback) {
            this.notificationUrl = notificationUrl;
            this.needCallback = needCallback;
        }
    }

    public static void putExtraForNotificationWebView(Intent intent, ExternalParams params) {
        intent.putExtra("notification_url", params.notificationUrl);
        intent.putExtra("need_callback", params.needCallback);
    }

    public NotificationWebView(Context context, final NotificationEndListener listener) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("/notification/finish")) {
                    String cookies = CookieManager.getInstance().getCookie(url);
                    String userId = cookie(cookies, "userId");
                    String passToken = cookie(cookies, "passToken");
                    if (userId != null && passToken != null) {
                        listener.onLoginEnd(userId, passToken);
                    } else {
                        listener.onNeedRelogin();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    static String cookie(String cookies, String name) {
        if (cookies == null) {
            return null;
        }
        for (String part : cookies.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }
}
