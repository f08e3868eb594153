/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.exception;

import com.xiaomi.accountsdk.account.data.MetaLoginData;

public class NeedVerificationException extends Exception {
    private final MetaLoginData metaLoginData;
    private final String step1Token;

    public NeedVerificationException(MetaLoginData metaLoginData, String step1Token) {
        super("second step needed");
        this.metaLoginData = metaLoginData;
        this.step1Token = step1Token;
    }

    public MetaLoginData getMetaLoginData() {
        return metaLoginData;
    }

    public String getStep1Token() {
        return step1Token;
    }
}
