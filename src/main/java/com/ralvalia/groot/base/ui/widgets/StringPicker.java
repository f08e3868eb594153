/*
 * A WheelPicker specialized to String items; its two-argument constructor delegates with a default
 * style attribute of 0 and it adds no behavior.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvalia.groot.base.ui.picker.base.WheelPicker;

public class StringPicker extends WheelPicker<String> {
    public StringPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
