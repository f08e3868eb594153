/*
 * A bar chart that the constructor sets up for display only: no drag or zoom, x labels at the
 * bottom, a left axis starting at zero, no right axis or legend, and a MarkerViewExpend on tap.
 * init swaps in StepBarChartRoundRenderer for the bars. setChartData builds a gradient data set on
 * the first call and later only replaces its values, and setYValueSuffix changes how the left axis
 * labels read.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.main.ui.R;

import java.util.List;

public class ExpendChart extends BarChart {


    public ExpendChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNoDataText(getContext().getString(R.string.R0));
        // mInfoPaint draws the no-data text, so this sets that message's size.
        mInfoPaint.setTextSize(Utils.convertDpToPixel(14f));
        setNoDataTextColor(ResourceLoader.getColor(getContext(), R.attr.a));
        getDescription().setEnabled(false);
        setDrawBorders(false);
        setTouchEnabled(true);
        // 设置拖动
        setDragEnabled(false);
        // 不允许缩放
        setScaleEnabled(false);
        setPinchZoom(false);
        // 设置是否有背景颜色
        setDrawGridBackground(false);
        // 点击的灵敏度
        setMaxHighlightDistance(300);
        XAxis xAxis = getXAxis();
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setGranularity(1);//X轴坐标间隔
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(ResourceLoader.getColor(getContext(), R.attr.b));
        xAxis.setTextSize(10f);

        YAxis axisLeft = getAxisLeft();
        axisLeft.setDrawLabels(true);
        // Leaves 30 percent of the range free above the tallest bar, so a top value of 100 puts
        // the axis at about 130.
        axisLeft.setSpaceTop(30);
        axisLeft.setSpaceBottom(1);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setGranularity(1.f);//Y轴坐标间隔
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setTextColor(ResourceLoader.getColor(getContext(), R.attr.b));
        MarkerView mv = new MarkerViewExpend(getContext());
        mv.setChartView(this);
        setMarker(mv);

        YAxis rAxis = getAxisRight();
        ////设置右侧无刻度
        rAxis.setEnabled(false);

        Legend l = getLegend();
        l.setEnabled(false);
        // Zero durations, so the data appears with no animation.
        animateXY(0, 0);
    }

    public void setChartData(List<BarEntry> yVals, int fillColorTop, int fillColorBottom) {
        // A null list clears the chart, while an empty list goes on and builds an empty data set.
        if (yVals == null) {
            clear();
            return;
        }

        // When a data set exists only its values change, so the gradient colors and bar width from
        // the first call stay and the color arguments are not used.
        if (getData() != null && getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) getData().getDataSetByIndex(0);
            set1.setValues(yVals);

            getData().notifyDataChanged();
            notifyDataSetChanged();
        } else {
            // create a dataset
            BarDataSet set1 = new BarDataSet(yVals, "");
            set1.setGradientColor(fillColorTop, fillColorBottom);
            // create a data object with the datasets
            BarData data = new BarData(set1);
            // Bar width is in x-axis units: more than 7 entries (for example 24) gives 0.75, and 7
            // or fewer gives 0.3.
            data.setBarWidth(yVals.size() > 7 ? 0.75f : 0.3f);
            data.setValueTextSize(9f);
            data.setDrawValues(false);
            setData(data);
        }
        invalidate();
    }

    @Override
    public void init() {
        super.init();
        mRenderer = new StepBarChartRoundRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setYValueSuffix(final String suffix) {
        YAxis leftAxis = getAxisLeft();
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The cast drops the fraction, so 12.9 with suffix "h" becomes "12h".
                return (int) value + suffix;
            }

        });
    }
}
