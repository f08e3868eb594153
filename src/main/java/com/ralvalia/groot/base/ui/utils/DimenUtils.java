/*
 * Converts dp to pixels, rounded to nearest: 10dp at density 2.75 is 28.
 */
package com.ralvalia.groot.base.ui.utils;

import android.content.Context;

public class DimenUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
