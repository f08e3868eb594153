/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.activate;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The phone system's SIM activation service is not rebuilt: every request ends cancelled, as on a
 * phone without that service.
 */
public class ActivateManager {
    private static final ActivateManager INSTANCE = new ActivateManager();

    public static ActivateManager get(Context context) {
        return INSTANCE;
    }

    public ActivateManagerFuture<android.os.Bundle> blockingActivateSim(int simIndex, int source, String phone,
            boolean force, String extra, int flags) {
        return new ActivateManagerFuture<>();
    }

    public ActivateManagerFuture<android.os.Bundle> getVKey2Nonce(int simIndex) {
        return new ActivateManagerFuture<>();
    }

    public static class ActivateManagerFuture<V> {
        public V getResult() throws IOException, CloudServiceFailureException, OperationCancelledException {
            throw new OperationCancelledException("no SIM activation service");
        }

        public V getResult(long timeout, TimeUnit unit)
                throws IOException, CloudServiceFailureException, OperationCancelledException {
            return getResult();
        }
    }
}
