package com.ralvalia.groot.lib.ble;

import android.content.Context;

/**
 * Holds the application context that the BLE layer connects with; set once by the band driver.
 */
public final class Ble {
    private static Context context;

    private Ble() {
    }

    public static void init(Context context) {
        Ble.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }
}
