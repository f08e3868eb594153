/*
 * Runs a background looper thread that keeps one message recurring every two hours (2 × 3600 ×
 * 1000 = 7,200,000 ms).
 */
package com.ralvalia.groot.lib.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class GrootLogMessageHandlerThread extends HandlerThread {

    public Handler handler;

    public GrootLogMessageHandlerThread(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        super.start();
        // Must follow super.start, because the handler is built on this thread's looper.
        scheduleHeartbeat();
    }

    public void scheduleHeartbeat() {
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message this handler receives, whatever its what, queues another one two
                // hours later, and it does nothing else.
                handler.sendEmptyMessageDelayed(1, 2 * 3600 * 1000);
            }
        };
        handler.sendEmptyMessageDelayed(1, 2 * 3600 * 1000);
    }
}
