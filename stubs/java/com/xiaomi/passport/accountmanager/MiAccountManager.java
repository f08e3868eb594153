/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;


/** The signed-in account, kept in the phone's AccountManager under the type "com.xiaomi". */
public class MiAccountManager {
    public static final String ACCOUNT_TYPE = "com.xiaomi";

    private final AccountManager accountManager;

    private MiAccountManager(Context context) {
        accountManager = AccountManager.get(context.getApplicationContext());
    }

    public static MiAccountManager get(Context context) {
        return new MiAccountManager(context);
    }

    public Account[] getAccountsByType(String type) {
        return accountManager.getAccountsByType(type);
    }

    public String getPassword(Account account) {
        return accountManager.getPassword(account);
    }

    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    /** Adds the account, or updates its pass token and service token when it is there. */
    public Account addOrUpdateAccount(AccountInfo info, String serviceId) {
        Account account = new Account(info.getUserId(), ACCOUNT_TYPE);
        Bundle userData = new Bundle();
        userData.putString("extra_user_id", info.getUserId());
        if (!accountManager.addAccountExplicitly(account, info.getPassToken(), userData)) {
            accountManager.setPassword(account, info.getPassToken());
        }
        if (serviceId != null && info.getServiceToken() != null) {
            accountManager.setAuthToken(account, serviceId,
                    ExtendedAuthToken.build(info.getServiceToken(), info.getSecurity()).toPlain());
        }
        return account;
    }

    public ServiceTokenFuture getServiceToken(Context context, final String sid) {
        ServiceTokenFuture task = new ServiceTokenFuture(sid, () -> {
            Account[] accounts = getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length == 0) {
                return new ServiceTokenResult(sid, null, null);
            }
            ExtendedAuthToken token = ExtendedAuthToken.parse(accountManager.peekAuthToken(accounts[0], sid));
            return token == null ? new ServiceTokenResult(sid, null, null)
                    : new ServiceTokenResult(sid, token.authToken, token.security);
        });
        task.run();
        return task;
    }
}
