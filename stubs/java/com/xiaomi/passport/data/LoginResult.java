/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.data;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;

/** The outcome of one sign-in attempt: the account, or an error code with what the next step needs. */
public class LoginResult {
    private final AccountInfo accountInfo;
    private final int error;
    private final String serviceId;
    private final String userId;
    private final String password;
    private final String captchaUrl;
    private final MetaLoginData metaLoginDataStep2;
    private final String step1Token;
    private final String notificationUrl;

    public LoginResult(AccountInfo accountInfo, int error) {
        this(accountInfo, error, null, null, null);
    }

    public LoginResult(AccountInfo accountInfo, int error, String serviceId, String userId, String password) {
        this(accountInfo, error, serviceId, userId, password, null, null, null);
    }

    public LoginResult(AccountInfo accountInfo, int error, String serviceId, String userId, String password,
            String captchaUrl, MetaLoginData metaLoginDataStep2, String step1Token) {
        this(accountInfo, error, serviceId, userId, password, captchaUrl, metaLoginDataStep2, step1Token, null);
    }

    public LoginResult(AccountInfo accountInfo, int error, String serviceId, String userId, String password,
            String captchaUrl, MetaLoginData metaLoginDataStep2, String step1Token, String notificationUrl) {
        this.accountInfo = accountInfo;
        this.error = error;
        this.serviceId = serviceId;
        this.userId = userId;
        this.password = password;
        this.captchaUrl = captchaUrl;
        this.metaLoginDataStep2 = metaLoginDataStep2;
        this.step1Token = step1Token;
        this.notificationUrl = notificationUrl;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public int getError() {
        return error;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public MetaLoginData getMetaLoginDataStep2() {
        return metaLoginDataStep2;
    }

    public String getStep1Token() {
        return step1Token;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }
}
