/*
 * Shows a heart-rate tooltip for a bar chart entry, with average, maximum, minimum and a time
 * label taken from the entry's attached data. For each highlight, refreshContent runs first: it
 * sets hasValue from the entry's y value and fills the four text views. draw then paints the
 * marker only when hasValue is true, and getOffset places it centered above the touched point. The
 * time label depends on which of three data kinds the bar carries: minute data supplies its own
 * time string, hour data builds a range from the x value, and day data goes through TimeFormat.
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
import com.ralvalia.groot.global.model.entity.HealthHeartRate;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.main.ui.R;

@SuppressLint("ViewConstructor")
public class MarkerViewHeartRate extends AdaptiveMarkerView {
    public TextView avgText;
    public TextView maxText, minText, timeText;
    public boolean hasValue;
    public Context context;

    public MarkerViewHeartRate(Context context) {
        super(context, R.layout.A);
        this.context = context;

        avgText = findViewById(R.id.s0);
        timeText = findViewById(R.id.p1);
        maxText = findViewById(R.id.P0);
        minText = findViewById(R.id.Q0);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // hasValue comes from the last refreshContent call, so an entry with y of zero or below is
        // never drawn.
        if (hasValue) {
            super.draw(canvas, posX, posY);
        }
    }

    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width and up by the full height, so the marker's bottom center
        // sits on the point; e.g. a 120 by 60 marker gets offset (-60, -60).
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // All four labels start empty, so a non-BarEntry, or a bar whose data is none of the three
        // kinds, clears the texts instead of keeping the old ones.
        String avg = "", max = "", min = "", time = "";

        hasValue = e.getY() > 0;

        if (e instanceof BarEntry) {
            if ((((BarEntry) e).getData()) instanceof HealthHeartRate.RateMinute) {
                HealthHeartRate.RateMinute rm = (HealthHeartRate.RateMinute) ((BarEntry) e).getData();
                avg = ResourceLoader.getString(getContext(), R.string.A) + ": " + rm.getAvg();
                time = rm.getTime();
                max = ResourceLoader.getString(getContext(), R.string.B) + ": " + rm.getMax();
                min = ResourceLoader.getString(getContext(), R.string.C) + ": " + rm.getMin();
            } else if ((((BarEntry) e).getData()) instanceof HealthHeartRate.RateHour) {
                HealthHeartRate.RateHour rh = (HealthHeartRate.RateHour) ((BarEntry) e).getData();

                avg = ResourceLoader.getString(getContext(), R.string.A) + ": " + rh.getAvg();
                // In 12-hour mode the x value is used as the hour of the day. Hours from 12 up are
                // shifted down by 12 and marked pm. For example, x = 14 gives "02:00pm-03:00pm".
                if (is12HourFormat(context)) {
                    if ((int) e.getX() >= 12) {
                        float from = e.getX() - 12;
                        float to = e.getX() + 1 - 12;

                        // These defaults cover the edges: from = 0 (x = 12) keeps start "12" pm,
                        // and to = 12 (x = 23) keeps end "12" am, giving "11:00pm-12:00am".
                        String start = "12";
                        String end = "12";
                        String fromSign = "pm";
                        String endSign = "am";

                        if (from > 0) {
                            start = formatNumber((int) Math.abs(from), 2);
                            fromSign = "pm";
                        }
                        if (to < 12) {
                            end = formatNumber((int) Math.abs(to), 2);
                            endSign = "pm";
                        }

                        time = start + ":00" + fromSign + "-" + end + ":00" + endSign;
                    } else {
                        // Morning hours show x = 0 as 12, and only the 11 to 12 range ends in pm;
                        // e.g. x = 0 gives "12:00am-1:00am" and x = 11 gives "11:00am-12:00pm",
                        // without the zero padding used in the pm branch.
                        time = ((int) e.getX() == 0 ? 12 : (int) e.getX()) + ":00" + "am" + "-" + ((int) e.getX() + 1) + ":00" + ((int) e.getX() == 11 ? "pm" : "am");
                    }
                } else {
                    // 24-hour mode uses the raw hour, e.g. x = 9 gives "9:00-10:00".
                    time = ((int) e.getX()) + ":00" + "-" + ((int) e.getX() + 1) + ":00";
                }

                max = ResourceLoader.getString(getContext(), R.string.B) + ": " + rh.getMax();
                min = ResourceLoader.getString(getContext(), R.string.C) + ": " + rh.getMin();
            } else if ((((BarEntry) e).getData()) instanceof HealthHeartRate.RateDay) {
                HealthHeartRate.RateDay rd = ((HealthHeartRate.RateDay) ((BarEntry) e).getData());
                avg = ResourceLoader.getString(getContext(), R.string.A) + ": " + rd.getAvg();
                // The day string is parsed with pattern yyyy-MM-dd and the result divided by 1000
                // before formatting; if that is not positive, the time label stays empty.
                long timestamp = TimeFormat.format(rd.getDay(), "yyyy-MM-dd");
                timestamp = timestamp / 1000;
                if (timestamp > 0) {
                    time = TimeFormat.formatTime(timestamp, ResourceLoader.getString(context, R.string.r0));
                }
                max = ResourceLoader.getString(getContext(), R.string.B) + ": " + rd.getMax();
                min = ResourceLoader.getString(getContext(), R.string.C) + ": " + rd.getMin();
            }
        }

        avgText.setText(avg);
        timeText.setText(time);
        maxText.setText(max);
        minText.setText(min);

        super.refreshContent(e, highlight);
    }
}
