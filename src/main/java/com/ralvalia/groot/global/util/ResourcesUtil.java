/*
 * Finds resource IDs by name and type in the app's own package, and reads a string resource as it
 * would appear in another locale.
 */
package com.ralvalia.groot.global.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class ResourcesUtil {

    public static int getResourceId(Context c, String name, String s) {
        // getIdentifier returns 0 when no resource matches.
        return c.getResources().getIdentifier(name, s, c.getPackageName());
    }

    public static int getDrawableId(Context c, String name) {
        return getResourceId(c, name, "drawable");
    }

    public static int getDimenId(Context c, String name) {
        return getResourceId(c, name, "dimen");
    }

    public static String getStringForLocale(Context context, int id, Locale targetLocale) {

        // The configuration is copied so that the given context's own locale is left untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(targetLocale);

        // createConfigurationContext provides resources resolved for targetLocale only.
        Resources localizeRes = context.createConfigurationContext(config).getResources();
        return localizeRes.getString(id);
    }

    public static int getStringId(Context c, String name) {
        return getResourceId(c, name, "string");
    }

}
