/*
 * Handler base that passes each message to handleOwnerMessage with its owner, holding the owner
 * only weakly so queued messages neither keep it alive nor run once it is collected.
 */
package com.ralvalia.groot.base.ui.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用持有者的Handler，持有者被回收后消息不再处理
 */
public abstract class WeakHandler<T> extends Handler {

    public WeakReference<T> mOwnerRef;

    public WeakHandler(T owner) {
        mOwnerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = mOwnerRef.get();
        if (owner == null) {
            return;
        }

        handleOwnerMessage(owner, msg);
    }

    public abstract void handleOwnerMessage(T owner, Message msg);
}
