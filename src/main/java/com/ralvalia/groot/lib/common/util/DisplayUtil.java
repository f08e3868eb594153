/*
 * Screen width, height and dip-to-pixel conversion, all read from the context's display metrics.
 */
package com.ralvalia.groot.lib.common.util;

import android.content.Context;

public class DisplayUtil {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds the result: 10 dip at density 2.75 is 27.5, which
        // gives 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
