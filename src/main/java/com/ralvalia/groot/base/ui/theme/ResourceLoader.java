package com.ralvalia.groot.base.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Loads resources through the given context, so that values come from the context's theme (the
 * light or dark one the screen was created with). The several names of each loader are the forms
 * the callers use.
 */
public class ResourceLoader {

    /**
     * A colour resource, or a colour theme attribute (R.attr.x), resolved in the context's theme.
     */
    public static int getColor(Context context, int resId) {
        if (isAttr(context, resId)) {
            return getAttrColor(context, resId);
        }
        return ContextCompat.getColor(context, resId);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static float getDimension(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }

    public static float resolveDimension(Context context, int resId) {
        return getDimension(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }

    /**
     * The colour a theme attribute holds in the context's theme (a colour state list gives its
     * default colour); 0 when the theme doesn't set it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    public static int resolveColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int getThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int getColorFromAttr(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    public static int loadThemeColor(Context context, int attr) {
        return getAttrColor(context, attr);
    }

    /**
     * What a theme attribute stands for: its colour when it holds a colour, else the id of the
     * resource it points at (a drawable, a dimension...); 0 when the theme doesn't set it.
     */
    public static int resolveAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return value.resourceId != 0 ? value.resourceId : value.data;
    }

    private static boolean isAttr(Context context, int resId) {
        try {
            return "attr".equals(context.getResources().getResourceTypeName(resId));
        } catch (android.content.res.Resources.NotFoundException e) {
            return false;
        }
    }
}
