/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.data;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;


/** The signed-in account's ids with its token for one service. */
public class XMPassportInfo extends PassportInfo {
    public XMPassportInfo(String userId, String encryptedUserId, String serviceToken, String security) {
        super(userId, encryptedUserId, serviceToken, security);
    }

    public static XMPassportInfo build(Context context, String sid) {
        MiAccountManager manager = MiAccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(MiAccountManager.ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return null;
        }
        ServiceTokenResult token = manager.getServiceToken(context, sid).get();
        return new XMPassportInfo(manager.getUserData(accounts[0], "extra_user_id"),
                manager.getUserData(accounts[0], "encrypted_user_id"), token.serviceToken, token.security);
    }
}
