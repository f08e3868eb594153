/*
 * The chart calls refreshContent with the highlighted entry before drawing the marker.
 * refreshContent fills four text views from the entry's data object and sets hasValue, which draw
 * reads. A bar whose y is 0 or less shows no marker. getOffset places the marker centred above the
 * tapped point.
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
import com.ralvalia.groot.global.model.entity.BloodOxygenBean;
import com.ralvalia.groot.global.model.entity.HealthHeartRate;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.main.ui.R;

/**
 * Marker for the blood oxygen bar chart: average, max and min of the tapped bar, with its hour
 * (the day view's RateHour) or its day (the week and month views' BloodOxygenBean.Data).
 */
@SuppressLint("ViewConstructor")
public class MarkerViewBloodOxygen extends AdaptiveMarkerView {
    public TextView avgText, maxText, minText, timeText;
    /**
     * Set by refreshContent and read by draw on the next frame.
     */
    public boolean hasValue;

    public MarkerViewBloodOxygen(Context context) {
        super(context, R.layout.A);
        avgText = findViewById(R.id.s0);
        timeText = findViewById(R.id.p1);
        maxText = findViewById(R.id.P0);
        minText = findViewById(R.id.Q0);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        if (hasValue) {
            super.draw(canvas, posX, posY);
        }
    }

    @Override
    public MPPointF getOffset() {
        // A 200×80 marker is shifted by (-100, -80), so it sits above the point with its middle on
        // it.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String avg = "", max = "", min = "", time = "";
        hasValue = e.getY() > 0;
        // Only data on a BarEntry is read. Any other data type leaves all four texts empty.
        Object data = e instanceof BarEntry ? e.getData() : null;
        if (data instanceof HealthHeartRate.RateHour) {
            HealthHeartRate.RateHour rh = (HealthHeartRate.RateHour) data;
            avg = label(R.string.A, rh.getAvg());
            max = label(R.string.B, rh.getMax()) + "%";
            min = label(R.string.C, rh.getMin()) + "%";
            // Hour 9 gives "9:00-10:00"; hour 23 gives "23:00-24:00".
            time = rh.getHour() + ":00-" + (rh.getHour() + 1) + ":00";
        } else if (data instanceof BloodOxygenBean.Data) {
            BloodOxygenBean.Data day = (BloodOxygenBean.Data) data;
            avg = label(R.string.A, day.getAvg());
            max = label(R.string.B, day.getMax()) + "%";
            min = label(R.string.C, day.getMin()) + "%";
            // The day string is read with the "yyyy-MM-dd" pattern and divided by 1000 as seconds.
            // A result of 0 or less leaves the time blank.
            long seconds = TimeFormat.format(day.getDay(), "yyyy-MM-dd") / 1000;
            if (seconds > 0) {
                time = TimeFormat.formatTime(seconds, ResourceLoader.getString(getContext(), R.string.r0));
            }
        }
        // "%" is added only when there is an average, so an empty marker shows no lone sign.
        avgText.setText(avg.isEmpty() ? avg : avg + "%");
        timeText.setText(time);
        maxText.setText(max);
        minText.setText(min);
        // Runs after all texts are set, so the superclass works with the final content.
        super.refreshContent(e, highlight);
    }

    private String label(int resId, int value) {
        // The resource's label, then ": " and the number, e.g. "<label>: 97".
        return ResourceLoader.getString(getContext(), resId) + ": " + value;
    }
}
