/*
 * Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay, not served by Maven Central), a chart
 * renderer: it keeps what the app hands it and draws it plainly. Only the members the app calls.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Plain bars (stacked values one above the other), one colour a stack level. */
public class BarChartRenderer extends DataRenderer {
    protected final BarDataProvider mChart;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        RectF area = mViewPortHandler.getContentRect();
        float xMin = mChart.getXAxis().getAxisMinimum();
        float xRange = mChart.getXAxis().getAxisMaximum() - xMin;
        float yMin = mChart.getAxisLeft().getAxisMinimum();
        float yRange = mChart.getAxisLeft().getAxisMaximum() - yMin;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float center = area.left + (e.getX() - xMin) / xRange * area.width();
                float half = data.getBarWidth() / xRange * area.width() / 2;
                float[] values = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
                float base = 0;
                // Each level starts where the previous one ended, so a negative value draws back
                // over the bar; the library stacks negative values downward from zero.
                for (int level = 0; level < values.length; level++) {
                    float top = base + values[level];
                    mRenderPaint.setColor(colorOf(set, level));
                    c.drawRect(center - half, y(area, top, yMin, yRange), center + half, y(area, base, yMin, yRange), mRenderPaint);
                    base = top;
                }
            }
        }
    }

    private static float y(RectF area, float value, float yMin, float yRange) {
        return area.bottom - (value - yMin) / yRange * area.height();
    }

    private static int colorOf(IBarDataSet set, int level) {
        if (set instanceof BarDataSet) {
            java.util.List<GradientColor> colors = ((BarDataSet) set).getGradientColors();
            if (colors != null && level < colors.size()) {
                // Only the start colour is used, as a flat fill, while the library fills from the
                // start colour to the end colour.
                return colors.get(level).getStartColor();
            }
        }
        return set.getColor();
    }
}
