/*
 * A bar chart view from the MPAndroidChart library with axis labels, lines and grid, the right
 * axis, the legend, the description and touch input turned off, drawing its bars through
 * StepBarChartRoundRenderer. The superclass constructor calls init(), which installs that
 * renderer, and configChart() then applies the display settings, so both run once per instance
 * before any data is set.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.main.ui.R;

public class StepBarChartWithoutAxis extends BarChart {

    public StepBarChartWithoutAxis(Context context, AttributeSet attrs) {
        super(context, attrs);
        configChart();
    }

    @Override
    public void init() {
        // super.init() first builds the library's default renderer, so the assignment must come
        // after it to replace that renderer; in the opposite order the default would overwrite the
        // rounded one.
        super.init();
        // bars are drawn by a renderer with rounded corners
        mRenderer = new StepBarChartRoundRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void configChart() {
        // Zero fixed offsets stop the chart from reserving margins for axes, so the bars span the
        // whole view.
        setViewPortOffsets(0F, 0F, 0F, 0F);

        getDescription().setEnabled(false);
        setDrawBorders(false);

        setTouchEnabled(false);
        setDragEnabled(true);
        setScaleEnabled(true);
        setPinchZoom(false);
        setDrawGridBackground(false);

        setMaxHighlightDistance(300);

        //get x axis
        XAxis xAxis = getXAxis();
        xAxis.setDrawLabels(false); //no axis labels
        xAxis.setDrawGridLines(false); //no grid lines
        xAxis.setDrawAxisLine(false); //no axis line
        xAxis.setLabelCount(2, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ResourceLoader.getColor(getContext(), R.color.chart_axis_text));
        xAxis.setTextSize(10F);

        YAxis y = getAxisLeft();
        y.setDrawLabels(false);
        // spaceTop is a percentage of the axis range: with a minimum of 0 and a largest bar of
        // 1000 the top becomes 1050, leaving headroom above the tallest bar.
        y.setSpaceTop(5f);
        y.setSpaceBottom(5f);
        y.setDrawGridLines(false);
        y.setDrawAxisLine(false);
        y.setLabelCount(6, false);
        y.setAxisMinimum(0f);
        y.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        y.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.chart_axis_text_color));

        YAxis rightAxis = getAxisRight();
        rightAxis.setEnabled(false); //no right axis

        getLegend().setEnabled(false);

        animateXY(0, 0);
    }
}
