/*
 * A StepBarChart that draws with HeartRateBarChartRoundRenderer, set in init during construction,
 * and shows a MarkerViewHeartRate on tap.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.MarkerView;

public class HeartRateBarChart extends StepBarChart {

    public HeartRateBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        MarkerView mv = new MarkerViewHeartRate(getContext());
        mv.setChartView(this);
        setMarker(mv);
    }

    @Override
    public void init() {
        super.init();
        mRenderer = new HeartRateBarChartRoundRenderer(this, mAnimator, mViewPortHandler);
    }
}
