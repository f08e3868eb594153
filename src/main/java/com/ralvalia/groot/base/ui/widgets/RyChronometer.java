/*
 * A Chronometer subclass that adds no behavior; it only passes context and attributes to the
 * platform constructor.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class RyChronometer extends Chronometer {
    public RyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
