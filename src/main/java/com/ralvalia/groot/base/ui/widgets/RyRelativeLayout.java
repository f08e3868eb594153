/*
 * A RelativeLayout subclass that passes context and attributes to its parent without further
 * changes.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout
 */
public class RyRelativeLayout extends RelativeLayout {

    public RyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
