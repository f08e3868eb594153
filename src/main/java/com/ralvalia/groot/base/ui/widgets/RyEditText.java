/*
 * A subclass of AppCompatEditText that adds no behaviour: each constructor passes its arguments
 * straight to the matching superclass constructor.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text input: an AppCompat edit text.
 */
public class RyEditText extends AppCompatEditText {

    public RyEditText(Context context) {
        super(context);
    }

    public RyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
