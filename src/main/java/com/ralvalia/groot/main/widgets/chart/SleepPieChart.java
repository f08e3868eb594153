/*
 * setData replaces the held entries and asks for a redraw. onDraw sums the non-negative values and
 * draws one arc per entry around a ring. Each arc continues clockwise from where the previous one
 * ended.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The sleep page's ring of stage shares (deep, then light): each entry a sweep of the ring in
 * proportion to its value, in the stage colours of the sleep bar chart.
 */
public class SleepPieChart extends View {
    /**
     * Picked by entry index, so a fourth entry reuses the first colour.
     */
    private static final int[] COLORS = {Color.parseColor("#6726FF"), Color.parseColor("#0072EF"), Color.parseColor("#FFC220")};

    private final List<PieEntry> entries = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SleepPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setData(List<PieEntry> data) {
        entries.clear();
        if (data != null) {
            entries.addAll(data);
        }
        invalidate();
    }

    /**
     * Returns the held list itself, so changes to it show on the next redraw.
     */
    public List<PieEntry> getData() {
        return entries;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieEntry e : entries) {
            // Negative values count as 0, both in the total and in each sweep.
            total += Math.max(0, e.getValue());
        }
        // An empty list, or one whose values are all 0 or less, draws nothing.
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        // The ring is one eighth of the smaller side thick. The oval is inset by half the stroke
        // so the stroke stays inside the view. For 400×300, the stroke is 37.5 and the oval is
        // 68.75, 18.75 to 331.25, 281.25.
        float stroke = size / 8f;
        paint.setStrokeWidth(stroke);
        oval.set((getWidth() - size) / 2f + stroke / 2, (getHeight() - size) / 2f + stroke / 2,
                (getWidth() + size) / 2f - stroke / 2, (getHeight() + size) / 2f - stroke / 2);
        // -90° is the top of the ring, and sweeps go clockwise. For values 3 and 1, the first arc
        // covers 270° from the top and the second covers the last 90°.
        float start = -90;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.max(0, entries.get(i).getValue()) / total * 360f;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
    }
}
