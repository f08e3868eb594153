/*
 * Resolves folder paths and prefers the app-specific external storage, falling back to internal
 * storage when it is unavailable. Every helper except the cache one creates its folder before
 * returning the path; the cache folder is returned as found.
 */
package com.ralvalia.groot.lib.common.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders. Paths of the download folders end with a separator; the others don't.
 */
public class SDCard {

    private static String external(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        // getExternalFilesDir returns null when shared storage is not available. The fallback
        // builds the same type folder inside internal files, or uses the files folder itself when
        // type is null.
        if (dir == null) {
            dir = type == null ? context.getFilesDir() : new File(context.getFilesDir(), type);
        }
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static String getExternalFilesDir(Context context, String type) {
        return external(context, type);
    }

    /**
     * A folder of the app's private (internal) storage.
     */
    public static String getContextFileDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getContextPictureDir(Context context) {
        return external(context, Environment.DIRECTORY_PICTURES);
    }

    public static String getContextMoviesDir(Context context) {
        return external(context, Environment.DIRECTORY_MOVIES) + File.separator;
    }

    public static String getOtaDownloadDir(Context context, int pid) {
        // Each product id gets its own folder, so pid 42 gives .../ota/42/. Only the ota folder is
        // created here, not the pid folder.
        return external(context, "ota") + File.separator + pid + File.separator;
    }

    public static String getRepairDownloadDir(Context context) {
        return external(context, "repair") + File.separator;
    }

    public static String getApkDownloadDir(Context context) {
        return external(context, "apk") + File.separator;
    }
}
