/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.servicetoken;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/** A service-token request; get() waits and answers a result that says what went wrong. */
public class ServiceTokenFuture extends FutureTask<ServiceTokenResult> {
    private final String sid;

    public ServiceTokenFuture(String sid, Callable<ServiceTokenResult> callable) {
        super(callable);
        this.sid = sid;
    }

    @Override
    public ServiceTokenResult get() {
        try {
            return super.get();
        } catch (InterruptedException | ExecutionException e) {
            return new ServiceTokenResult(sid, null, null);
        }
    }
}
