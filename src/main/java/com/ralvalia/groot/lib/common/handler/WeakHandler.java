package com.ralvalia.groot.lib.common.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds its target only weakly, so a pending message does not keep the target alive.
 */
public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> mReference;

    public WeakHandler(T t) {
        mReference = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped once the target has been garbage collected.
        T t = mReference.get();
        if (t == null) return;
        handleMessage(t, msg);
    }

    abstract public void handleMessage(T t,Message msg);

}
