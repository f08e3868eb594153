/*
 * Sets up a bar chart for sleep data with no dragging or scaling, one left axis, no legend or
 * description, the sleep marker as tooltip and a custom round bar renderer. setData(List) does one
 * of three things: it clears the chart, replaces the entries of the existing first data set, or
 * builds a new data set with three gradient colors.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.Utils;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.main.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠图表
 */
public class SleepBarChart extends BarChart {

    public SleepBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        setNoDataText(getContext().getString(R.string.R0));
        // mInfoPaint draws the no-data message, so this sets that message's size.
        mInfoPaint.setTextSize(Utils.convertDpToPixel(14f));
        setNoDataTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.a));

        getDescription().setEnabled(false);

        setDrawBorders(false);

        // enable touch gestures
        setTouchEnabled(true);

        // disable scaling and dragging
        setDragEnabled(false);
        setScaleEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        setPinchZoom(false);

        setDrawGridBackground(false);
        // A touch highlights a bar only when it is within 300 dp of it.
        setMaxHighlightDistance(300);

        XAxis xAxis = getXAxis();

        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7, false);
        xAxis.setAvoidFirstLastClipping(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.b));

        xAxis.setTextSize(10f);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.setSpaceTop(30f);
        leftAxis.setSpaceBottom(1f);

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        leftAxis.setGranularity(1f);
        // The axis starts at 0, and the 30 percent top space leaves headroom above the tallest
        // bar.
        leftAxis.setAxisMinimum(0);

        leftAxis.setLabelCount(6, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.b));
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Labels are whole hours from integer division; e.g. 27000 gives "7" and 3599
                // gives "0".
                return String.format(LocaleUtil.getDefault(), "%d",
                        (int) value / 3600);
            }
        });

        MarkerView mv = new MarkerViewSleep(getContext());
        mv.setChartView(this);
        setMarker(mv);

        getAxisRight().setEnabled(false);
        getLegend().setEnabled(false);

        animateXY(0, 0);
    }

    @Override
    public void init() {
        super.init();
        // The BarChart constructor calls init before the constructor body above runs, so the round
        // renderer replaces the default one before any drawing.
        mRenderer = new SleepBarChartRoundRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setData(List<BarEntry> sleepData) {
        // Null or empty input clears the chart, so it shows the no-data text set in the
        // constructor.
        if (sleepData == null || sleepData.isEmpty()) {
            clear();
            return;
        }

        // Reusing the first data set keeps its colors and bar width and changes only the entries;
        // both notify calls follow so the bounds are recalculated.
        if (getData() != null && getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet) getData().getDataSetByIndex(0);
            set.setValues(sleepData);

            getData().notifyDataChanged();
            notifyDataSetChanged();
        } else {

            BarDataSet set = new BarDataSet(sleepData, "");

            List<GradientColor> gradientColors = new ArrayList<>();
            gradientColors.add(new GradientColor(Color.parseColor("#6726FF"), Color.parseColor("#8A5CFF")));
            gradientColors.add(new GradientColor(Color.parseColor("#0072EF"), Color.parseColor("#00B5FF")));
            gradientColors.add(new GradientColor(Color.parseColor("#FFC220"), Color.parseColor("#FFDE50")));
            set.setGradientColors(gradientColors);

            BarData data = new BarData(set);

            // More than seven bars get a width of 0.75 of the x spacing and seven or fewer get
            // 0.30; the width is set only when the data is first built.
            data.setBarWidth(sleepData.size() > 7 ? 0.75f : 0.30f);
            data.setValueTextSize(9f);
            data.setDrawValues(false);

            setData(data);
        }
        invalidate();
    }
}
