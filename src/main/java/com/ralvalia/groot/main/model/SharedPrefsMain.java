/*
 * Stores and reads the time of the last data sync as a long under one key in the main module's
 * preferences.
 */
package com.ralvalia.groot.main.model;

import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;

public class SharedPrefsMain extends SharedPreEngine {

    private static final String PREFS_MODULE = "ralvalia_prefs_module_main";
    private static final String KEY_LAST_SYNC_TIME = "key_last_sync_time";

    /**
     * 记录上一次同步数据时间
     *
     * @param lastSyncTime lastSyncTime
     */
    public static void setLastSyncTime(long lastSyncTime) {
        putLong(PREFS_MODULE, KEY_LAST_SYNC_TIME, lastSyncTime);
    }

    public static long getLastSyncTime() {
        // Returns 0 when no sync time was ever stored.
        return getLong(PREFS_MODULE, KEY_LAST_SYNC_TIME, 0L);
    }

}
