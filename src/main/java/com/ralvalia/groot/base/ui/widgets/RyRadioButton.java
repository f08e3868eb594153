/*
 * An AppCompatRadioButton subclass that only forwards the context and attributes to its parent and
 * adds no behavior.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * RadioButton
 */
public class RyRadioButton extends AppCompatRadioButton {
    public RyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
