/*
 * A LinearLayout subclass that adds no behavior; it only forwards context and attributes to its
 * superclass.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RyLinearLayout extends LinearLayout {
    public RyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
