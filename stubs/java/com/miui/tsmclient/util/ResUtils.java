/*
 * Stand-in for the card-service (TSM) SDK's resource lookup by name (the SDK's strings live in the
 * host app); a name the app doesn't define gives "".
 */
package com.miui.tsmclient.util;

import android.content.Context;

public class ResUtils {
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
