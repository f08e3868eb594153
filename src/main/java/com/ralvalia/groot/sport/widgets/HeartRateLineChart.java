/*
 * Sets up a single filled cubic heart-rate line in the constructor, with no touch, legend or right
 * axis. showEntries builds the data set on its first call. Later calls only swap its values, so
 * the styling set here is kept. The description text is placed in the top-right corner, and
 * onSizeChanged repositions it whenever the view's width changes.
 */
package com.ralvalia.groot.sport.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.sport.ui.R;

import java.util.List;

public class HeartRateLineChart extends LineChart {
    public HeartRateLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        setNoDataText(getContext().getString(R.string.chart_no_data));

        // Zero offsets let the plot fill the whole view; the axis labels are drawn inside it
        // instead.
        setViewPortOffsets(0f, 0f, 0f, 0f);

        getDescription().setEnabled(true);
        getDescription().setTextSize(12f);
        getDescription().setTextColor(Color.parseColor("#AAAAAA"));


        setDrawBorders(false);

        setTouchEnabled(false);

        setDragEnabled(true);
        setScaleEnabled(true);
        setPinchZoom(false);

        setDrawGridBackground(false);

        setMaxHighlightDistance(300);

        XAxis xAxis = getXAxis();

        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(5);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.chart_axis_text_color));
        // The label at value 0 is left blank. Other values are truncated to whole numbers, so 72.9
        // shows as 72.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0f) return "";
                return String.format(LocaleUtil.getDefault(), "%d", (int) value);
            }
        });

        YAxis leftAxis = getAxisLeft();
        // Adds 30% padding above and below the data range so the curve does not touch the view's
        // edges.
        leftAxis.setSpaceTop(30f);
        leftAxis.setSpaceBottom(30f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGranularity(1f);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(ResourceLoader.getAttrColor(getContext(), R.attr.chart_axis_text_color));
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(LocaleUtil.getDefault(), "%d", (int) value);
            }
        });

        getAxisRight().setEnabled(false);
        getLegend().setEnabled(false);
        // The X duration is 0, so only the Y values animate, over 2000 ms.
        animateXY(0, 2000);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The description position is in absolute pixels and needs the laid-out width, so it is
        // set here rather than in the constructor.
        getDescription().setPosition(getWidth() - ResourceLoader.getDimension(getContext(), R.dimen.chart_description_margin_end), ResourceLoader.getDimension(getContext(), R.dimen.chart_description_margin_top));
    }

    public HeartRateLineChart showEntries(String desc, List<Entry> entries) {
        // Null or empty entries clear the chart; the description is left as it was.
        if (entries == null || entries.isEmpty()) {
            clear();
            return this;
        }

        getDescription().setText(desc);

        // Both notify calls are needed so the data and the chart recompute their min and max
        // before redrawing.
        if (getData() != null && getData().getDataSetCount() > 0) {
            LineDataSet lineDataSet = (LineDataSet) getData().getDataSetByIndex(0);
            lineDataSet.setValues(entries);
            getData().notifyDataChanged();
            notifyDataSetChanged();
        } else {
            LineDataSet lineDataSet;
            lineDataSet = new LineDataSet(entries, "DataSet 1");
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSet.setCubicIntensity(0.1f);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setColor(ResourceLoader.getColor(getContext(), R.color.heart_rate_line));
            lineDataSet.setFillDrawable(ResourceLoader.getDrawable(getContext(), R.drawable.heart_rate_fill));
            // Fills down to the left axis minimum instead of zero. With 30% bottom padding, the
            // fill then reaches the bottom of the visible range.
            lineDataSet.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return getAxisLeft().getAxisMinimum();
                }
            });

            LineData data = new LineData(lineDataSet);
            data.setValueTextSize(9f);
            data.setDrawValues(false);
            setData(data);
        }
        invalidate();
        return this;
    }
}
