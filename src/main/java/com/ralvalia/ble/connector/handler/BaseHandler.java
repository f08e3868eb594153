package com.ralvalia.ble.connector.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its owner weakly and hands it to handleMessage; messages that arrive after
 * the owner is gone are dropped.
 */
public abstract class BaseHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public BaseHandler(T owner, Looper looper) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T object = owner.get();
        if (object != null) {
            handleMessage(object, msg);
        }
    }

    public abstract void handleMessage(T obj, Message msg);
}
