package com.ralvalia.groot.lib.component.cache;

import android.content.Context;

import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;

/**
 * Device values kept between runs (the last settings read from a device), in a preferences file
 * of their own.
 */
public class CacheManager {
    private static final String PREFS = "groot_cache";
    private static final CacheManager INSTANCE = new CacheManager();

    public static void init(Context context) {
        SharedPreEngine.init(context.getApplicationContext());
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void putString(String key, String value) {
        SharedPreEngine.putString(PREFS, key, value);
    }

    /**
     * The kept value, or null.
     */
    public String getString(String key) {
        return SharedPreEngine.getString(PREFS, key, null);
    }

    public void clearAll() {
        SharedPreEngine.clear(PREFS);
    }
}
