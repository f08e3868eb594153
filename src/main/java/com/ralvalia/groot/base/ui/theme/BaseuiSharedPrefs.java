package com.ralvalia.groot.base.ui.theme;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;

/**
 * All values live in the "prefs_baseui" file. The theme mode is -1 for the default (dark) theme,
 * which is also what a fresh install reads, and 1 for the light theme.
 */
public class BaseuiSharedPrefs extends SharedPreEngine {
    public static final String PREFS_NAME = "prefs_baseui";
    public static final String KEY_THEME_MODE = "key_theme_mode";
    public static final String KEY_FOLLOW_SYSTEM_THEME = "key_follow_system_theme";
    public static final String KEY_LANGUAGE = "key_language";

    public static int getThemeMode() {
        return getInt(PREFS_NAME, KEY_THEME_MODE, -1);
    }

    public static void setThemeMode(int mode) {
        putInt(PREFS_NAME, KEY_THEME_MODE, mode);
    }

    public static boolean isFollowSystemTheme() {
        return getBoolean(PREFS_NAME, KEY_FOLLOW_SYSTEM_THEME, false);
    }

    public static void setFollowSystemTheme(boolean follow) {
        putBoolean(PREFS_NAME, KEY_FOLLOW_SYSTEM_THEME, follow);
    }

    /** The app language chosen in the settings, as a language tag, or "" while none is chosen. */
    public static String getLanguage() {
        return getString(PREFS_NAME, KEY_LANGUAGE, "");
    }

    public static void setLanguage(String languageTag) {
        putString(PREFS_NAME, KEY_LANGUAGE, languageTag);
    }

    /**
     * The system's night mode now: Configuration.UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO or
     * UI_MODE_NIGHT_UNDEFINED.
     */
    public static int getSystemUiMode() {
        return Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }
}
