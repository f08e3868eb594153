/*
 * Delivers handler messages to a subclass along with a weakly held target, so the handler does not
 * keep that target reachable.
 */
package com.ralvalia.groot.lib.common.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> mReference;

    public WeakHandler(T target) {
        mReference = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T target = mReference.get();
        // Once the target has been collected, messages are dropped silently.
        if (target == null) return;
        handleMessage(target, msg);
    }

    abstract public void handleMessage(T target,Message msg);

}
