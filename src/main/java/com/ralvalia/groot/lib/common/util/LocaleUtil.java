package com.ralvalia.groot.lib.common.util;

import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleUtil {

    /**
     * The locale the app formats with.
     */
    public static Locale getDefault() {
        return Locale.getDefault();
    }

    /**
     * The system's first language, as a language tag ("zh-CN", "en-US").
     */
    public static String getSystemLanguage() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        Locale locale = locales.isEmpty() ? Locale.getDefault() : locales.get(0);
        return locale.toLanguageTag();
    }

    public static boolean isChinese() {
        return "zh".equals(getDefault().getLanguage());
    }
}
