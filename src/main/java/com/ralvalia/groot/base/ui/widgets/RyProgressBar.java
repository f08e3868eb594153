/*
 * A ProgressBar whose two-argument constructor delegates to the three-argument one with a default
 * style attribute of 0; it adds no behavior.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar
 */
public class RyProgressBar extends ProgressBar {
    public RyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
