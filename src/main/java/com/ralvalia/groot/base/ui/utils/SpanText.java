/*
 * Fluent wrapper around a SpannableStringBuilder. The span calls mark character ranges, and into()
 * puts the styled text on a TextView.
 */
package com.ralvalia.groot.base.ui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

public class SpanText {
    public SpannableStringBuilder builder;

    public SpanText(Context context, String text) {
        this.builder = new SpannableStringBuilder(text);
    }

    /**
     * start is inclusive and end is exclusive. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later
     * at either edge outside the span.
     */
    public SpanText setClickSpan(int start, int end, NoUnderlineClickSpan clickSpan) {
        builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanText setTextColor(int start, int end, @ColorInt int textColor) {
        builder.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * tv must be a TextView, or the cast throws. canClick installs LinkMovementMethod, without
     * which click spans receive no taps.
     */
    public SpanText into(View tv, boolean canClick) {
        ((TextView) tv).setText(builder);
        if (canClick) {
            ((TextView) tv).setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }
}
