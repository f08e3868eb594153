package com.ralvalia.groot.base.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;

/**
 * A mask over one feature row: it dims the row and takes every touch while shown. Unlike
 * MaskLayerView it follows no device state; the screen shows and hides it.
 */
public class FeatureMaskLayerView extends View {

    public FeatureMaskLayerView(Context context) {
        this(context, null);
    }

    public FeatureMaskLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(ThemeHelper.isDarkTheme() ? R.drawable.b : R.drawable.a);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean performClick() {
        return true;
    }
}
