/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

/** A service token with its security part, stored as "authToken,security". */
public class ExtendedAuthToken {
    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    public static ExtendedAuthToken build(String authToken, String security) {
        return new ExtendedAuthToken(authToken, security);
    }

    public static ExtendedAuthToken parse(String plain) {
        if (plain == null) {
            return null;
        }
        int comma = plain.indexOf(',');
        return comma < 0 ? new ExtendedAuthToken(plain, null)
                : new ExtendedAuthToken(plain.substring(0, comma), plain.substring(comma + 1));
    }

    public String toPlain() {
        return security == null ? authToken : authToken + "," + security;
    }
}
