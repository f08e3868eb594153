package com.ralvalia.groot.main.widgets.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws each bar from zero to the sum of its values, as a rounded bar (corner radius half its
 * width) in the data set's first colour.
 */
public class StepBarChartRoundRenderer extends BarChartRenderer {
    private final RectF bar = new RectF();

    public StepBarChartRoundRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                drawEntry(c, set, set.getEntryForIndex(i), data.getBarWidth());
            }
        }
    }

    /** Draws one entry; the subclasses draw ranges and stacks. */
    protected void drawEntry(Canvas c, IBarDataSet set, BarEntry e, float barWidth) {
        float total = 0;
        for (float v : values(e)) {
            total += v;
        }
        drawBar(c, e.getX(), barWidth, 0, total, colorOf(set, 0));
    }

    protected static float[] values(BarEntry e) {
        return e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
    }

    /** A rounded bar at x from the value `from` to `to`; nothing when it has no height. */
    protected void drawBar(Canvas c, float x, float barWidth, float from, float to, int color) {
        if (to <= from) {
            return;
        }
        RectF area = mViewPortHandler.getContentRect();
        float xMin = mChart.getXAxis().getAxisMinimum();
        float xRange = mChart.getXAxis().getAxisMaximum() - xMin;
        float yMin = mChart.getAxisLeft().getAxisMinimum();
        float yRange = mChart.getAxisLeft().getAxisMaximum() - yMin;
        if (xRange <= 0 || yRange <= 0) {
            return;
        }
        float center = area.left + (x - xMin) / xRange * area.width();
        float half = barWidth / xRange * area.width() / 2;
        bar.set(center - half, area.bottom - (to - yMin) / yRange * area.height(),
                center + half, area.bottom - (from - yMin) / yRange * area.height());
        mRenderPaint.setColor(color);
        c.drawRoundRect(bar, half, half, mRenderPaint);
    }

    /** The colour of a stack level: its gradient's start colour, else the data set's colour. */
    protected static int colorOf(IBarDataSet set, int level) {
        if (set instanceof BarDataSet) {
            List<GradientColor> colors = ((BarDataSet) set).getGradientColors();
            if (colors != null && !colors.isEmpty()) {
                return colors.get(Math.min(level, colors.size() - 1)).getStartColor();
            }
            GradientColor single = ((BarDataSet) set).getGradientColor();
            if (single != null) {
                return single.getStartColor();
            }
        }
        return set.getColor();
    }
}
