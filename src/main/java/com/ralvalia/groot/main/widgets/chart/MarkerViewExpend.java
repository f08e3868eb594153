/*
 * refreshContent shows the entry data's string form and sets hasValue from the entry's y. draw
 * then skips the marker when y is 0 or less. getOffset centres the marker above the tapped point.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.ralvalia.groot.main.ui.R;

/**
 * Marker for the calorie chart: shows the tapped bar's text (its entry data), and nothing over an
 * empty bar.
 */
@SuppressLint("ViewConstructor")
public class MarkerViewExpend extends AdaptiveMarkerView {
    public TextView valueText;
    public boolean hasValue;

    public MarkerViewExpend(Context context) {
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

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // An entry with y 0 still gets its text set but is not drawn.
        hasValue = e.getY() > 0;
        // Null data gives an empty text rather than "null".
        valueText.setText(e.getData() == null ? "" : String.valueOf(e.getData()));
        super.refreshContent(e, highlight);
    }
}
