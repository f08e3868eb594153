/*
 * A FrameLayout subclass that adds no behavior; it only forwards context and attributes to its
 * superclass.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RyFrameLayout extends FrameLayout {
    public RyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
