/*
 * The decision to mirror is taken once, at construction, from the default locale's layout
 * direction, so a locale change later leaves an existing view as it was.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

/**
 * Image view mirrored horizontally under right-to-left locales.
 */
public class RyImageView extends AppCompatImageView {

    public RyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //图标是否需要翻转
        boolean needMirror = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_RTL;
        if (needMirror) {
            // A scale of -1 flips the image around the pivot, which is the view's center by
            // default, so the mirrored image stays within its bounds.
            setScaleX(-1);
        }
    }
}
