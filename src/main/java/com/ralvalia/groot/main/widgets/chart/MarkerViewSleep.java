/*
 * Shows a sleep tooltip for one segment of a stacked bar: the title is the bar's attached data and
 * the value is a duration for the tapped stack segment. refreshContent sets hasValue and both
 * texts, draw paints only when hasValue is true, and getOffset puts the marker centered above the
 * point.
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
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.main.ui.R;

@SuppressLint("ViewConstructor")
public class MarkerViewSleep extends AdaptiveMarkerView {
    public TextView titleText, valueText;
    public boolean hasValue;

    public MarkerViewSleep(Context context) {
        super(context, R.layout.B);

        titleText = findViewById(R.id.p1);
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
            // Stack index 0, 1 and 2 read y values 0, 1 and 2; a shorter array gives 0 for the
            // missing one, which shows as 0 hours and 00 minutes.
            float[] values = entry.getYVals();

            String content = "";
            switch (highlight.getStackIndex()) {
                case 0:
                    int light = 0;
                    if (values.length > 0) {
                        light = (int) values[0];
                    }
                    // The value is split by integer division into hours and two-digit minutes,
                    // joined by two resource strings; e.g. 5400 gives 1 and 30, and 3660 gives 1
                    // and 01.
                    content = ResourceLoader.getString(getContext(), R.string.I) + String.format(LocaleUtil.getDefault(),
                            "%d" + ResourceLoader.getString(getContext(), R.string.k1) + "%02d"
                                    + ResourceLoader.getString(getContext(), R.string.m1),
                            light / 3600, light % 3600 / 60);
                    break;
                case 1:
                    int deep = 0;
                    if (values.length > 1) {
                        deep = (int) values[1];
                    }
                    content = ResourceLoader.getString(getContext(), R.string.T) + String.format(LocaleUtil.getDefault(),
                            "%d" + ResourceLoader.getString(getContext(), R.string.k1) + "%02d"
                                    + ResourceLoader.getString(getContext(), R.string.m1),
                            deep / 3600, deep % 3600 / 60);
                    break;
                case 2:
                    int totalTime = 0;
                    if (values.length > 2) {
                        totalTime = (int) values[2];
                    }
                    content = ResourceLoader.getString(getContext(), R.string.k0) + String.format(LocaleUtil.getDefault(),
                            "%d" + ResourceLoader.getString(getContext(), R.string.k1) + "%02d"
                                    + ResourceLoader.getString(getContext(), R.string.m1),
                            totalTime / 3600, totalTime % 3600 / 60);
                    break;
                // Any other stack index, including -1 for a bar that is not stacked, leaves
                // content empty.
                default:
                    break;
            }

            // A null data object prints as "null"; a non-BarEntry leaves both texts as they were
            // after the previous call.
            titleText.setText(String.format("%s", entry.getData()));
            valueText.setText(String.format("%s", content));
        }
        super.refreshContent(e, highlight);
    }
}
