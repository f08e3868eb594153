/*
 * Chooses the app's external or internal files directory as a base path.
 */
package com.ralvalia.groot.lib.log.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class GrootLogStorageUtil {

    //内外存储切换
    public static String getStoragePath(Context context) {

        //外部存储未挂载且可移除时，使用内部存储
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            boolean isSdCardRemovable = isStorageRemovable();

            // Internal storage is used only when external storage is both unmounted and removable;
            // unmounted but non-removable storage still falls through to the external path.
            if (isSdCardRemovable) {
                return context.getFilesDir().getPath();
            }

        }
        return context.getExternalFilesDir("").getAbsolutePath();
    }

    public static boolean isStorageRemovable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || Environment.isExternalStorageRemovable();
    }
}
