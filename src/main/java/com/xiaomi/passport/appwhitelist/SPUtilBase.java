/*
 * Thin wrapper over a single shared-preferences file named appwhitelist, reached through the
 * context held in GlobalSetting. Each getter returns its default, and each setter does nothing,
 * when the key is null or no context has been set yet.
 */
package com.xiaomi.passport.appwhitelist;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SPUtilBase {

    public static final String SP_NAME  = "appwhitelist";

    public SPUtilBase() {
    }

    public long getLong(String key, long defaultValue) {
        if (key == null || GlobalSetting.getGlobalContext() == null) {
            return defaultValue;
        }
        return GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public String getString(String key) {
        if (key == null || GlobalSetting.getGlobalContext() == null) {
            return null;
        }
        return GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public void saveLong(String key, long value) {
        if (key == null || GlobalSetting.getGlobalContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        // commit writes synchronously and blocks the calling thread until the write completes; its
        // boolean result is ignored.
        editor.commit();
    }


    public void saveString(String key, String value) {
        if (key == null || GlobalSetting.getGlobalContext() == null) {
            return;
        }
        SharedPreferences.Editor editor = GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
