/*
 * Runs a HandlerThread that keeps a delayed empty message queued. start builds a handler on the
 * thread's looper and posts the first message, and each handled message posts the next one.
 */
package com.ralvalia.groot.lib.common.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class MessageHandlerThread extends HandlerThread {


    private Handler mHandler;

    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, which is two hours.
     */
    private static final int DUR_TIME = 2 * 60 * 60 * 1000;
    private static final int MSG_EMPTY_MSG = 1;

    public MessageHandlerThread(String name) {
        super(name);
    }

    public MessageHandlerThread(String name, int priority) {
        super(name, priority);
    }

    public void init() {
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mHandler.sendEmptyMessageDelayed(MSG_EMPTY_MSG, DUR_TIME);
            }
        };
        mHandler.sendEmptyMessageDelayed(MSG_EMPTY_MSG, DUR_TIME);
    }

    @Override
    public synchronized void start() {
        super.start();
        // Must follow super.start, since getLooper waits for the started thread's looper.
        init();
    }
}
