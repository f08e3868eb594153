/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.sns;

public class LoginBySNSAccessTokenResult {
    public final int status;
    public final String sid;
    public final String webViewCallback;
    public final String callback;
    public final String notificationUrl;
    public final String userId;
    public final String passToken;
    public final String snsBindTryUrl;
    public final String snsTokenPh;

    private LoginBySNSAccessTokenResult(Builder b) {
        status = b.status;
        sid = b.sid;
        webViewCallback = b.webViewCallback;
        callback = b.callback;
        notificationUrl = b.notificationUrl;
        userId = b.userId;
        passToken = b.passToken;
        snsBindTryUrl = b.snsBindTryUrl;
        snsTokenPh = b.snsTokenPh;
    }

    public static class Builder {
        private int status;
        private String sid;
        private String webViewCallback;
        private String callback;
        private String notificationUrl;
        private String userId;
        private String passToken;
        private String snsBindTryUrl;
        private String snsTokenPh;

        public Builder status(int v) { status = v; return this; }
        public Builder sid(String v) { sid = v; return this; }
        public Builder webViewCallback(String v) { webViewCallback = v; return this; }
        public Builder callback(String v) { callback = v; return this; }
        public Builder notificationUrl(String v) { notificationUrl = v; return this; }
        public Builder userId(String v) { userId = v; return this; }
        public Builder passToken(String v) { passToken = v; return this; }
        public Builder snsBindTryUrl(String v) { snsBindTryUrl = v; return this; }
        public Builder snsTokenPh(String v) { snsTokenPh = v; return this; }

        public LoginBySNSAccessTokenResult build() {
            return new LoginBySNSAccessTokenResult(this);
        }
    }
}
