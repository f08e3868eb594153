/*
 * Replaces the parent's one-bar-per-entry drawing with one segment per stack value.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stacked bars (deep, light, wake): each stage one above the other in its own colour, each a
 * rounded segment.
 */
public class SleepBarChartRoundRenderer extends StepBarChartRoundRenderer {

    public SleepBarChartRoundRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawEntry(Canvas c, IBarDataSet set, BarEntry e, float barWidth) {
        // Running top of the stack. Values {2, 3, 1} give segments 0–2, 2–5 and 5–6 in level
        // colours 0, 1 and 2. A zero value draws nothing, because drawBar skips bars with no
        // height.
        float base = 0;
        float[] values = values(e);
        for (int level = 0; level < values.length; level++) {
            // colorOf reuses the last gradient colour for levels beyond the list.
            drawBar(c, e.getX(), barWidth, base, base + values[level], colorOf(set, level));
            base += values[level];
        }
    }
}
