/*
 * Lazily starts one shared MessageHandlerThread and hands out a Handler on its looper, which
 * TsmPolicy uses to queue its server calls.
 */
package com.ralvalia.groot.device.policy;

import android.os.Handler;

import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;

public class TsmWorkerThread {

    public static Object lock = new Object();
    public static MessageHandlerThread thread;
    public static volatile Handler handler;


    public static Handler getHandler() {
        // The volatile check skips locking once the handler exists, and the recheck under the lock
        // stops racing first callers from starting two threads.
        if (handler == null) {
            synchronized (lock) {
                if (thread == null) {
                    thread = new MessageHandlerThread("TsmWorkerThread");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }

        return handler;
    }

}
