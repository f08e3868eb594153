/*
 * Stand-in for the cashier SDK's account provider interface (a payment SDK, not served), which a
 * host app implements to sign the cashier page in.
 */
package com.norlatix.sdk;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;

public interface INorlatixAccountProvider {
    Account[] getAccountsByType(String type);

    AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                                              boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
                                              Handler handler);
}
