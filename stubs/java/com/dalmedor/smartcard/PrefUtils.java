/*
 * Stand-in for the smart-card SDK's preference helper (part of the card-service SDK, not served).
 */
package com.dalmedor.smartcard;

import android.content.Context;

public class PrefUtils {
    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("smartcard", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
