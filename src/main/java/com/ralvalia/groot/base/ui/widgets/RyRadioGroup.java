/*
 * A RadioGroup subclass that forwards context and attributes to its parent and adds nothing else.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * RadioGroup
 */
public class RyRadioGroup extends RadioGroup {
    public RyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
