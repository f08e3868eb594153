/*
 * Base class for a callback whose result and progress may be reported from any thread but are
 * delivered on one thread. The constructor binds a Dispatcher to the constructing thread's Looper,
 * or to the main Looper if that thread has none. The send methods post messages to it, and
 * handleMessage routes them to onComplete or onProgress in the order they were sent. The callback
 * must therefore be created on the thread that should receive it.
 */
package com.ralvalia.groot.lib.common.asynccallback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class CompleteAsyncCallback<R> {

    private final static int MSG_COMPLETE = 1;
    private final static int MSG_PROGRESS = 2;

    /**
     * This Handler owns the delivery thread and holds a strong reference back to this callback
     * while its messages are pending.
     */
    public Handler mDispatcher;

    public CompleteAsyncCallback() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            //指定的线程中没有Looper 则自动用主线程的
            mDispatcher = new Dispatcher<>(this, Looper.getMainLooper());
        } else {
            mDispatcher = new Dispatcher<>(this, looper);
        }
    }

    /**
     * @param result 请求结果
     */
    public abstract void onComplete(R result);

    /**
     * @param progress 进度
     */
    public void onProgress(float progress) {
    }

    public void sendCompleteMessage(R result) {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_COMPLETE, result));
    }

    /**
     * 进度发生变化
     *
     * @param progress 进度
     */
    public void sendProgressMessage(float progress) {
        // The float is boxed into a Float in message.obj and unboxed again in handleMessage.
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_PROGRESS, progress));
    }

    public static class Dispatcher<R> extends Handler {
        private CompleteAsyncCallback<R> mCallback;

        public Dispatcher(CompleteAsyncCallback callback, Looper looper) {
            super(looper);
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PROGRESS: {
                    float progress = (float) message.obj;
                    mCallback.onProgress(progress);
                    break;
                }
                case MSG_COMPLETE: {
                    // This is an unchecked cast: whatever object was passed to sendCompleteMessage
                    // reaches onComplete as R, including null.
                    R result = (R) message.obj;
                    mCallback.onComplete(result);
                    break;
                }
            }
        }
    }

}
