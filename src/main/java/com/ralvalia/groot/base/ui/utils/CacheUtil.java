package com.ralvalia.groot.base.ui.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache: the internal and external cache folders.
 */
public class CacheUtil {

    /**
     * Deletes everything in the cache folders (the folders themselves stay).
     */
    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
