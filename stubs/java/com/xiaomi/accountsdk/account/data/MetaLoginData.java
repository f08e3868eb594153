/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

import java.io.Serializable;

/** What the second sign-in step sends back to the server. */
public class MetaLoginData implements Serializable {
    public final String sign;
    public final String qs;
    public final String callback;

    public MetaLoginData(String sign, String qs, String callback) {
        this.sign = sign;
        this.qs = qs;
        this.callback = callback;
    }
}
