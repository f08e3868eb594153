package com.ralvalia.groot.main.widgets.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.main.ui.R;

import java.util.List;

/**
 * Bar chart of the history screens (steps; heart rate and blood oxygen subclass it): no drag or
 * zoom, labels below and on the left, rounded bars, a marker on the tapped bar.
 */
public class StepBarChart extends BarChart {

    public StepBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNoDataText(getContext().getString(R.string.R0));
        setNoDataTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.a));
        getDescription().setEnabled(false);
        setDrawBorders(false);
        setTouchEnabled(true);
        setDragEnabled(false);
        setScaleEnabled(false);
        setPinchZoom(false);
        setDrawGridBackground(false);
        setMaxHighlightDistance(300);

        XAxis xAxis = getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.b));
        xAxis.setTextSize(10f);

        YAxis axisLeft = getAxisLeft();
        axisLeft.setDrawLabels(true);
        axisLeft.setSpaceTop(30f);
        axisLeft.setSpaceBottom(1f);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.b));

        MarkerView mv = new MarkerViewStep(getContext());
        mv.setChartView(this);
        setMarker(mv);

        getAxisRight().setEnabled(false);
        getLegend().setEnabled(false);
        animateXY(0, 0);
    }

    @Override
    public void init() {
        super.init();
        mRenderer = new StepBarChartRoundRenderer(this, mAnimator, mViewPortHandler);
    }

    /**
     * Shows the bars in a gradient from the top colour to the bottom one; null clears the chart.
     */
    public void setGradientBars(List<BarEntry> yVals, int fillColorTop, int fillColorBottom) {
        setChartData(yVals, fillColorTop, fillColorBottom, false);
    }

    /**
     * Null clears the chart. The first data set is kept and only its values replaced, so colours
     * passed later are ignored; drawValues shows each bar's value above it.
     */
    public void setChartData(List<BarEntry> yVals, int fillColorTop, int fillColorBottom, boolean drawValues) {
        if (yVals == null) {
            clear();
            return;
        }
        if (getData() != null && getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet) getData().getDataSetByIndex(0);
            set.setValues(yVals);
            getData().notifyDataChanged();
            notifyDataSetChanged();
        } else {
            BarDataSet set = new BarDataSet(yVals, "");
            set.setGradientColor(fillColorTop, fillColorBottom);
            BarData data = new BarData(set);
            data.setBarWidth(yVals.size() > 7 ? 0.75f : 0.3f);
            data.setValueTextSize(9f);
            data.setDrawValues(drawValues);
            setData(data);
        }
        invalidate();
    }

    /**
     * Left axis labels are the value truncated toward zero followed by the suffix: 98.6 with "%"
     * gives "98%".
     */
    public void setYValueSuffix(final String suffix) {
        getAxisLeft().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (int) value + suffix;
            }
        });
    }
}
