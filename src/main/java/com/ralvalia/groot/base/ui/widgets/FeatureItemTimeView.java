/*
 * Time-of-day variant of the settings row: it turns an hour and a minute into text and puts that
 * text into the inherited value view, either on its own or after a label.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A settings row whose value is a time of day, "HH:mm", optionally after a label ("next day").
 * Layout attributes: those of FeatureItemView.
 */
public class FeatureItemTimeView extends FeatureItemView {

    public FeatureItemTimeView(Context context) {
        this(context, null);
    }

    public FeatureItemTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureItemTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is. Values are zero-padded but
     * printed as given: 7 and 5 give "07:05", and 25 and 70 give "25:70".
     */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public FeatureItemTimeView setTime(int hour, int minute) {
        setValue(formatTime(hour, minute));
        return this;
    }

    public FeatureItemTimeView setTimeWithLabel(String label, int hour, int minute) {
        setValue(label + " " + formatTime(hour, minute));
        return this;
    }

    public FeatureItemTimeView setEnable(boolean enabled) {
        setItemEnabled(enabled);
        return this;
    }
}
