package com.ralvalia.ble.connector.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The two shared handlers of the BLE stack: the main thread's, and one worker thread's on which
 * connection states are published.
 */
public final class BleHandler {
    private static Handler uiHandler;
    private static Handler workerHandler;

    private BleHandler() {
    }

    public static synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("ble-worker");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }
}
