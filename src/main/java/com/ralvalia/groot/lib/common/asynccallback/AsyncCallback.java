/*
 * Each send method packs its event into a Message, with the what code naming the event and obj
 * carrying the value, and the nested Dispatcher maps the code back to the matching on method. The
 * handler is fixed when the callback is built, so the thread that constructs the callback decides
 * where delivery happens, not the thread that sends. Subclasses must supply onSuccess and
 * onFailure; the other hooks do nothing by default.
 */
package com.ralvalia.groot.lib.common.asynccallback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The callback of an asynchronous job: the job calls the send methods from any thread, and the
 * matching on methods run on the looper of the thread that built the callback (the main looper if
 * that thread has none), in the order they were sent.
 */
public abstract class AsyncCallback<R, E extends com.ralvalia.groot.lib.common.error.Error> {

    /**
     * These codes are shared by the send methods and Dispatcher and must stay distinct, because a
     * code that matches no case is dropped without a call.
     */
    private final static int MSG_START = 1;
    private final static int MSG_PROGRESS = 2;
    private final static int MSG_SUCCESS = 3;
    private final static int MSG_FAILURE = 4;
    private final static int MSG_CACHE = 5;
    private final static int MSG_UPDATE = 6;

    private final Handler mDispatcher;

    public AsyncCallback() {
        Looper looper = Looper.myLooper();
        // Looper.myLooper() is null on a plain worker thread, and a Handler needs a looper, so
        // this fallback keeps construction from failing there.
        mDispatcher = new Dispatcher<>(this, looper == null ? Looper.getMainLooper() : looper);
    }

    public void onStart() {
    }

    public void onProgress(float progress) {
    }

    /**
     * A value kept from before, delivered ahead of the fresh result.
     */
    public void onCache(R cache) {
    }

    public void onUpdate(Bundle data) {
    }

    public abstract void onSuccess(R result);

    public abstract void onFailure(E error);

    public void sendStartMessage() {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_START));
    }

    public void sendProgressMessage(float progress) {
        // The float is boxed into a Float in obj and unboxed again by the progress case of
        // handleMessage.
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_PROGRESS, progress));
    }

    public void sendSuccessMessage(R result) {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_SUCCESS, result));
    }

    public void sendFailureMessage(E error) {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_FAILURE, error));
    }

    public void sendCacheMessage(R cache) {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_CACHE, cache));
    }

    public void sendUpdateMessage(Bundle data) {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_UPDATE, data));
    }

    /**
     * It is static, so it holds a reference only to the callback it was given.
     */
    public static class Dispatcher<R, E extends com.ralvalia.groot.lib.common.error.Error> extends Handler {
        private final AsyncCallback<R, E> mCallback;

        public Dispatcher(AsyncCallback<R, E> callback, Looper looper) {
            super(looper);
            mCallback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            // The casts to R and E are unchecked; they rely on each code being posted only by its
            // typed send method.
            switch (message.what) {
                case MSG_START:
                    mCallback.onStart();
                    break;
                case MSG_PROGRESS:
                    mCallback.onProgress((float) message.obj);
                    break;
                case MSG_SUCCESS:
                    mCallback.onSuccess((R) message.obj);
                    break;
                case MSG_FAILURE:
                    mCallback.onFailure((E) message.obj);
                    break;
                case MSG_CACHE:
                    mCallback.onCache((R) message.obj);
                    break;
                case MSG_UPDATE:
                    mCallback.onUpdate((Bundle) message.obj);
                    break;
            }
        }
    }
}
