/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class Step2LoginParams {
    public final String userId;
    public final String serviceId;
    public final MetaLoginData metaLoginData;
    public final String step1Token;

    public Step2LoginParams(String userId, String serviceId, MetaLoginData metaLoginData, String step1Token) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.metaLoginData = metaLoginData;
        this.step1Token = step1Token;
    }
}
