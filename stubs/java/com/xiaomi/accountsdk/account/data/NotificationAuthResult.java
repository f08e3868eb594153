/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class NotificationAuthResult {
    public final String userId;
    public final String serviceToken;
    public final String pSecurity_ph;
    public final String pSecurity_slh;

    public NotificationAuthResult(String userId, String serviceToken, String pSecurity_ph, String pSecurity_slh) {
        this.userId = userId;
        this.serviceToken = serviceToken;
        this.pSecurity_ph = pSecurity_ph;
        this.pSecurity_slh = pSecurity_slh;
    }
}
