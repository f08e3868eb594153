/*
 * Wraps Android SharedPreferences in static helpers that take a preference-file tag and a key.
 * init must run once with a Context before any other call, because every helper goes through
 * getSharedPreferences, which throws when no context is stored. Each read looks up the named file
 * and returns the stored value or the caller's default. Each write opens an editor, applies one
 * change and commits it synchronously.
 */
package com.ralvalia.groot.lib.common.storage.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class SharedPreEngine {

    /**
     * Shared by every call and set only by the first init.
     */
    private static Context mContext;

    private static boolean mIsInitialized;

    public static void init(Context context) {
        // Later calls keep the first context, so passing a different one has no effect.
        if (mIsInitialized) {
            Log.v(SharedPreEngine.class.getSimpleName(), "SharedPreferences already initialized.");
            return;
        }
        mContext = context;

        mIsInitialized = true;
        Log.v(SharedPreEngine.class.getSimpleName(), "SharedPreferences initialized successfully.");
    }

    /**
     * 获取对应tag的SharedPreference
     *
     * @param preTag tag,要区分业务
     * @return tag对应的SharedPreference
     * @throws UnsupportedOperationException
     */
    private static SharedPreferences getSharedPreferences(String preTag) {
        // Checks the context rather than the flag, but init sets both together.
        if (mContext == null) {
            throw new UnsupportedOperationException("SharedPreEngine must be init with Application context first");
        }
        // The tag names the preferences file, so different tags keep separate key spaces:
        // putInt("a", "k", 3) still leaves getInt("b", "k", 0) returning 0.
        return mContext.getSharedPreferences(preTag, Context.MODE_PRIVATE);
    }

    public static boolean contains(String preTag, String key) {
        return getSharedPreferences(preTag).contains(key);
    }

    public static void remove(String preTag, String key) {
        // commit writes to storage before returning, and its boolean result is not passed on to
        // the caller.
        getSharedPreferences(preTag).edit().remove(key).commit();
    }

    public static void clear(String preTag) {
        // Removes every key in the tag's file, including keys that were not written through this
        // class.
        getSharedPreferences(preTag).edit().clear().commit();
    }

    public static Map<String, ?> getAll(String preTag) {
        return getSharedPreferences(preTag).getAll();
    }

    public static boolean getBoolean(String preTag, String key, boolean defValue) {
        // Returns defValue when the key is absent; if the key holds another type,
        // SharedPreferences throws ClassCastException.
        return getSharedPreferences(preTag).getBoolean(key, defValue);
    }

    public static void putBoolean(String preTag, String key, boolean value) {
        getSharedPreferences(preTag).edit().putBoolean(key, value).commit();
    }

    public static long getLong(String preTag, String key, long defValue) {
        return getSharedPreferences(preTag).getLong(key, defValue);
    }

    public static void putLong(String preTag, String key, long value) {
        getSharedPreferences(preTag).edit().putLong(key, value).commit();
    }

    public static float getFloat(String preTag, String key, float defValue) {
        return getSharedPreferences(preTag).getFloat(key, defValue);
    }

    public static void putFloat(String preTag, String key, float value) {
        getSharedPreferences(preTag).edit().putFloat(key, value).commit();
    }

    public static int getInt(String preTag, String key, int defValue) {
        return getSharedPreferences(preTag).getInt(key, defValue);
    }

    public static void putInt(String preTag, String key, int value) {
        getSharedPreferences(preTag).edit().putInt(key, value).commit();
    }

    public static String getString(String preTag, String key, String defValue) {
        return getSharedPreferences(preTag).getString(key, defValue);
    }

    public static void putString(String preTag, String key, String value) {
        getSharedPreferences(preTag).edit().putString(key, value).commit();
    }

    public static Set<String> getStringSet(String preTag, String key, Set<String> defValue) {
        return getSharedPreferences(preTag).getStringSet(key, defValue);
    }

    public static void putStringSet(String preTag, String key, Set<String> value) {
        getSharedPreferences(preTag).edit().putStringSet(key, value).commit();
    }

}
