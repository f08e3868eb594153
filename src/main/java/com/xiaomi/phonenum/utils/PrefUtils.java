/*
 * Stores and reads long values in one app-private SharedPreferences file. saveLong writes with
 * apply(), which updates memory at once and disk asynchronously, so a following getLong in the
 * same process sees the new value.
 */
package com.xiaomi.phonenum.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
	private static final String PREF_NAME = "obtain_phonenum";

	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defaultValue);
	}

	public static void saveLong(Context context, String key, long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}
}
