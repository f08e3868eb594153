/*
 * Stand-in for the Mi account OAuth SDK (the SDK and Mi's sign-in service are not served).
 * There is no Mi account on this device unless one is signed in with signIn(); then an
 * authorization request for a registered app id answers at once with a code that names that
 * account ("mi-auth:<account>"), which the stand-in server's third_login / bind_mi accept. With
 * no account signed in the user is taken to have cancelled.
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;
import android.app.Activity;

public class XiaomiOAuthorize {
    static volatile String account;

    private long appId;
    private String redirectUrl;
    private int[] scope;

    /** Signs a Mi account in on this device (null signs out). */
    public static void signIn(String miAccount) {
        account = miAccount;
    }

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        final String signedIn = account;
        return () -> {
            if (signedIn == null) {
                throw new OperationCanceledException("no Xiaomi account signed in");
            }
            if (redirectUrl == null || redirectUrl.isEmpty()) {
                return new XiaomiOAuthResults(null, -1002, "invalid redirect url");
            }
            return new XiaomiOAuthResults("mi-auth:" + signedIn, 0, null);
        };
    }
}
