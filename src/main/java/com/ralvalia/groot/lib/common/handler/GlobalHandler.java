/*
 * Each shared handler is created lazily on first request using double-checked locking on the
 * class. The volatile fields let a reader see a fully built handler without taking the lock. The
 * second null check inside the lock stops two racing callers from each building one. Nothing here
 * stops the worker thread once it has started.
 */
package com.ralvalia.groot.lib.common.handler;

import android.os.Handler;
import android.os.Looper;

import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.thread.ThreadPool;

import java.util.concurrent.ExecutorService;

/**
 * The app-wide handlers: one on the main looper, one on a single background thread (jobs run there
 * one after another), and the shared thread pool.
 */
public class GlobalHandler {
    private static volatile Handler sUiHandler;
    private static volatile Handler sWorkerHandler;

    public static Handler getGlobalUiHandler() {
        if (sUiHandler == null) {
            synchronized (GlobalHandler.class) {
                if (sUiHandler == null) {
                    sUiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sUiHandler;
    }

    public static Handler getGlobalWorkerHandler() {
        if (sWorkerHandler == null) {
            synchronized (GlobalHandler.class) {
                if (sWorkerHandler == null) {
                    // This runs only once under the lock, so at most one worker thread is ever
                    // started.
                    MessageHandlerThread thread = new MessageHandlerThread("groot-global-worker");
                    thread.start();
                    sWorkerHandler = new Handler(thread.getLooper());
                }
            }
        }
        return sWorkerHandler;
    }

    public static ExecutorService getGlobalThreadPool() {
        return ThreadPool.get();
    }
}
