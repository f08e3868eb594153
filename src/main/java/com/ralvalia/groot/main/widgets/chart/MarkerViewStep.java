/*
 * Shows a step tooltip whose single text is the bar entry's attached data. refreshContent sets
 * that text and hasValue, draw skips entries with y of zero or below, and getOffset centers the
 * marker above the point.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.ralvalia.groot.main.ui.R;

@SuppressLint("ViewConstructor")
public class MarkerViewStep extends AdaptiveMarkerView {
    public TextView valueText;
    public boolean hasValue;

    public MarkerViewStep(Context context) {
        super(context, R.layout.D);

        valueText = findViewById(R.id.u0);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        if (hasValue) {
            super.draw(canvas, posX, posY);
        }
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        hasValue = e.getY() > 0;
        if (e instanceof BarEntry) {
            BarEntry entry = (BarEntry) e;
            // The data object is cast to String, so any other type throws ClassCastException, and
            // null shows as "null".
            valueText.setText(String.format("%s", (String) entry.getData()));
        }
        super.refreshContent(e, highlight);
    }
}
