/*
 * Lazily starts one shared MessageHandlerThread and hands out a Handler bound to its looper, so
 * every Runnable posted through getWorkerHandler runs on that single background thread, one after
 * another.
 */
package com.ralvalia.groot.device.band.service;

import android.os.Handler;

import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;

public class ApduWorkerThread {

    public static MessageHandlerThread workerThread = null;
    // volatile so the double-checked lazy init never hands out a half-set handler
    public static volatile Handler workerHandler = null;
    public static Object lock = new Object();

    public static Handler getWorkerHandler() {
        if (workerHandler == null) {
            synchronized (lock) {
                // The second null check under the lock stops two racing first callers from each
                // starting a thread.
                if (workerHandler == null) {
                    workerThread = new MessageHandlerThread("ApduWorkerThread");
                    workerThread.start();
                    workerHandler = new Handler(workerThread.getLooper());
                }
            }
        }
        return workerHandler;
    }
}
