/*
 * Stand-in for the Mi account OAuth SDK's pending result (the SDK is not served).
 */
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public interface XiaomiOAuthFuture<V> {
    V getResult() throws OperationCanceledException, IOException;
}
