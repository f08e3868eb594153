/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class PassportInfo {
    private final String userId;
    private final String encryptedUserId;
    private final String serviceToken;
    private final String security;

    public PassportInfo(String userId, String encryptedUserId, String serviceToken, String security) {
        this.userId = userId;
        this.encryptedUserId = encryptedUserId;
        this.serviceToken = serviceToken;
        this.security = security;
    }

    public String getUserId() {
        return userId;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getSecurity() {
        return security;
    }
}
