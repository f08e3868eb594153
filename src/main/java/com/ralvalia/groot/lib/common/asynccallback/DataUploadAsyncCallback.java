/*
 * Base callback for a job that first processes data and then uploads it, delivering each stage to
 * subclass hooks on one thread. The constructor binds a Dispatcher to the creating thread's
 * Looper, falling back to the main Looper. The send methods can be called from any thread; each
 * posts a message with a stage code and an optional payload. handleMessage maps the code to
 * onStart, onProgress, onSuccess, onFailure, onUploadSuccess or onUploadFailure. Messages are
 * handled in the order they were sent, so a success followed by an upload outcome arrives in that
 * order.
 */
package com.ralvalia.groot.lib.common.asynccallback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class DataUploadAsyncCallback<R, E extends com.ralvalia.groot.lib.common.error.Error> {

    /**
     * These stage codes travel in Message.what and must stay distinct, because handleMessage
     * switches on them and ignores any code without a case.
     */
    private final static int MSG_START = 1;
    private final static int MSG_PROGRESS = 2;
    private final static int MSG_SUCCESS = 3;
    private final static int MSG_FAILURE = 4;

    /**
     * The upload codes report the second stage separately, so a processing success and a later
     * upload failure arrive as two separate messages and hooks.
     */
    private final static int MSG_UPLOAD_SUCCESS = 5;
    private final static int MSG_UPLOAD_FAILURE = 6;

    private Handler mDispatcher;

    public DataUploadAsyncCallback() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            //指定的线程中没有Looper 则自动用主线程的
            mDispatcher = new Dispatcher<>(this, Looper.getMainLooper());
        } else {
            mDispatcher = new Dispatcher<>(this, looper);
        }
    }

    /**
     * processing
     */
    public void onStart() {
    }

    /**
     * 进度发生变化
     *
     * @param progress 进度
     */
    public void onProgress(float progress) {
    }

    /**
     * 处理成功，但是可能不成功上传
     *
     * @param result 请求结果
     */
    public abstract void onSuccess(R result);


    /**
     * 成功并且上传成功
     */
    public abstract void onUploadSuccess();

    /**
     * 处理成功，但是上传失败
     *
     * @param uploadErr 错误原因
     */
    public abstract void onUploadFailure(E uploadErr);

    /**
     * 失败
     *
     * @param error 错误原因
     */
    public abstract void onFailure(E error);

    public void sendStartMessage() {
        // Start and upload-success messages carry no payload, so message.obj is null for them.
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_START));
    }

    /**
     * 进度发生变化
     *
     * @param progress 进度
     */
    public void sendProgressMessage(float progress) {
        // The progress value is boxed into a Float here and unboxed in the MSG_PROGRESS case.
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_PROGRESS, progress));
    }

    public void sendSuccessMessage(R result) {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_SUCCESS, result));

    }

    public void sendFailureMessage(E error) {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_FAILURE, error));
    }


    public void sendUploadSuccessMessage() {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_UPLOAD_SUCCESS));
    }

    public void sendUploadFailureMessage(E uploadErr) {
        mDispatcher.sendMessage(mDispatcher.obtainMessage(MSG_UPLOAD_FAILURE, uploadErr));
    }

    public static class Dispatcher<R, E extends com.ralvalia.groot.lib.common.error.Error> extends Handler {
        private DataUploadAsyncCallback<R, E> mCallback;

        /**
         * The Dispatcher keeps a strong reference to the callback, so the callback stays reachable
         * while messages are queued.
         */
        public Dispatcher(DataUploadAsyncCallback<R, E> callback, Looper looper) {
            super(looper);
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_START: {
                    mCallback.onStart();
                    break;
                }
                case MSG_PROGRESS: {
                    float progress = (float) message.obj;
                    mCallback.onProgress(progress);
                    break;
                }
                case MSG_SUCCESS: {
                    R result = (R) message.obj;
                    mCallback.onSuccess(result);
                    break;
                }
                case MSG_UPLOAD_SUCCESS: {
                    mCallback.onUploadSuccess();
                    break;
                }
                case MSG_UPLOAD_FAILURE: {
                    // Both failure cases cast message.obj to E without a check. The error object
                    // passed to each failure sender reaches the matching hook as the same
                    // reference.
                    E error = (E) message.obj;
                    mCallback.onUploadFailure(error);
                    break;
                }
                case MSG_FAILURE: {
                    E error = (E) message.obj;
                    mCallback.onFailure(error);
                    break;
                }
            }
        }
    }

}
