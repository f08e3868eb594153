package com.ralvalia.ble.connector;

import android.content.Context;

import com.ralvalia.ble.connector.log.BleLogCallback;
import com.ralvalia.ble.connector.log.BleLogger;

/**
 * The BLE stack's start: the application context GATT connections are made with, and the log.
 */
public final class BleEngine {
    private static Context appContext;

    private BleEngine() {
    }

    public static void init(Context context, BleLogCallback logCallback) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BleLogger.setCallback(logCallback);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
