/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.uicontroller;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.util.concurrent.Callable;

public class MiPassportUIController {
    private final Context context;

    private MiPassportUIController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MiPassportUIController get(Context context) {
        return new MiPassportUIController(context);
    }

    public MiPassportLoginFuture.AddOrUpdateAccountFuture addOrUpdateAccountManager(final AccountInfo accountInfo,
            MiPassportLoginFuture.AddOrUpdateUICallback callback) {
        MiPassportLoginFuture.AddOrUpdateAccountFuture future = new MiPassportLoginFuture.AddOrUpdateAccountFuture(
                new Callable<AccountInfo>() {
                    @Override
                    public AccountInfo call() {
                        MiAccountManager.get(context).addOrUpdateAccount(accountInfo, null);
                        return accountInfo;
                    }
                }, callback);
        XiaomiPassportExecutor.getSingleton().execute(future);
        return future;
    }
}
