/*
 * Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay, not served by Maven Central), a chart
 * renderer: it keeps what the app hands it and draws it plainly. Only the members the app calls.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** A straight line through the values of each data set. */
public class LineChartRenderer extends DataRenderer {
    protected final LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Unlike MPAndroidChart, which skips hidden data sets and applies the animator's phase, the
     * drawing mode and the axis each set depends on, this stub draws every set as straight
     * segments scaled to the left axis.
     */
    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) {
            return;
        }
        RectF area = mViewPortHandler.getContentRect();
        float xMin = mChart.getXAxis().getAxisMinimum();
        float xRange = mChart.getXAxis().getAxisMaximum() - xMin;
        float yMin = mChart.getAxisLeft().getAxisMinimum();
        float yRange = mChart.getAxisLeft().getAxisMaximum() - yMin;
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = area.left + (e.getX() - xMin) / xRange * area.width();
                float y = area.bottom - (e.getY() - yMin) / yRange * area.height();
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set instanceof LineDataSet ? ((LineDataSet) set).getLineWidth() : 1f));
            c.drawPath(path, mRenderPaint);
        }
    }
}
