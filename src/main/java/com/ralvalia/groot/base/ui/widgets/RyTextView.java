package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view: an AppCompat text view that takes its colours and size from the layout
 * and the theme.
 */
public class RyTextView extends AppCompatTextView {

    public RyTextView(Context context) {
        super(context);
    }

    public RyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
