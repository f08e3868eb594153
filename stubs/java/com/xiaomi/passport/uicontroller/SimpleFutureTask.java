/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.uicontroller;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** A task whose callback runs on the main thread once it is done (also when cancelled). */
public class SimpleFutureTask<T> extends FutureTask<T> {
    public interface Callback<T> {
        void call(SimpleFutureTask<T> task);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Callback<T> callback;

    public SimpleFutureTask(Callable<T> callable, Callback<T> callback) {
        super(callable);
        this.callback = callback;
    }

    @Override
    protected void done() {
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(SimpleFutureTask.this);
                }
            });
        }
    }
}
