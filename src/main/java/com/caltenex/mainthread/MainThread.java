/*
 * Runs runnables on the main looper after a delay, through one Handler created when the class
 * loads.
 */
package com.caltenex.mainthread;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
