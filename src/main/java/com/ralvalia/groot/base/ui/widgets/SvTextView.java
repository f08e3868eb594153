package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view of the binding layouts; it behaves as RyTextView.
 */
public class SvTextView extends RyTextView {

    public SvTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
