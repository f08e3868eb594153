/*
 * A StepBarChart that draws with HeartRateBarChartRoundRenderer, shows a MarkerViewBloodOxygen on
 * tap, and pins the left axis to a fixed range.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;

public class BloodOxygenBarChart extends StepBarChart {
    @Override
    public void init() {
        super.init();
        // The chart constructor calls init, so this renderer is already in place when the
        // constructor below runs.
        mRenderer = new HeartRateBarChartRoundRenderer(this, mAnimator, mViewPortHandler);
    }

    public BloodOxygenBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BloodOxygenBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MarkerView mv = new MarkerViewBloodOxygen(getContext());
        mv.setChartView(this);
        setMarker(mv);
        AxisBase leftAxis = getAxisLeft();
        // Fixed bounds, so values below 75 fall outside the drawn area.
        leftAxis.setAxisMinimum(75f);
        leftAxis.setAxisMaximum(102f);
    }
}
