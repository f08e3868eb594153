/*
 * A RyTextView whose setTypeface discards the requested typeface, including any style, and loads
 * the bundled asset font instead, creating a fresh Typeface on every call.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Set the font to Oswald-Regular.ttf
 */
public class RyTextViewDigit extends RyTextView {
    public RyTextViewDigit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald-Regular.ttf"));
    }
}
