/*
 * Keeps arbitrary string entries in a separate "prefs_stat" preferences file. Callers add an entry
 * by key, read all entries at once as a map, and remove entries one key at a time.
 */
package com.ralvalia.groot.global.model;

import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;

import java.util.Map;

public class SharedPrefsStat extends SharedPreEngine {

    public static void putStat(String key, String value) {
        putString(PREFS_NAME, key, value);
    }

    public static Map<String, ?> getAllStats() {
        return getAll(PREFS_NAME);
    }

    public static void removeStat(String key) {
        remove(PREFS_NAME, key);
    }


    private static final String PREFS_NAME = "prefs_stat";

}
