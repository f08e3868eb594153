/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.uicontroller;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import java.util.concurrent.Callable;

public class MiPassportLoginFuture {
    public interface AddOrUpdateUICallback {
        void call(AddOrUpdateAccountFuture accountFuture);
    }

    /** Storing an account on the phone; its callback runs on the main thread. */
    public static class AddOrUpdateAccountFuture extends SimpleFutureTask<AccountInfo> {
        public AddOrUpdateAccountFuture(Callable<AccountInfo> callable, final AddOrUpdateUICallback callback) {
            super(callable, callback == null ? null : new Callback<AccountInfo>() {
                @Override
                public void call(SimpleFutureTask<AccountInfo> task) {
                    callback.call((AddOrUpdateAccountFuture) task);
                }
            });
        }
    }
}
