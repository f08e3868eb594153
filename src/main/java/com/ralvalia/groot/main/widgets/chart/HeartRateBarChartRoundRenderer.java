package com.ralvalia.groot.main.widgets.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Range bars: an entry {min, max - min} is drawn as a rounded bar from min to max; the part below
 * min is not drawn.
 */
public class HeartRateBarChartRoundRenderer extends StepBarChartRoundRenderer {

    public HeartRateBarChartRoundRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawEntry(Canvas c, IBarDataSet set, BarEntry e, float barWidth) {
        float[] values = values(e);
        if (values.length < 2) {
            super.drawEntry(c, set, e, barWidth);
            return;
        }
        drawBar(c, e.getX(), barWidth, values[0], values[0] + values[1], colorOf(set, 0));
    }
}
