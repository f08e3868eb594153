/*
 * Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay, not served by Maven Central), a chart
 * renderer: it keeps what the app hands it and draws it plainly. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Utils;

/** A chart with an x axis and a left and right y axis, whose ranges follow the data. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected boolean mDrawBorders;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoomEnabled;
    protected boolean mDrawGridBackground;
    protected float mMaxHighlightDistance;
    private float[] mViewPortOffsets;
    private float mExtraRightOffset;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** In dp. */
    public void setMaxHighlightDistance(float distDp) {
        mMaxHighlightDistance = distDp;
    }

    /** The data area's fixed distances from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mViewPortOffsets = new float[]{left, top, right, bottom};
        updateContentRect(getWidth(), getHeight());
    }

    /** Extra room right of the data area, in dp. */
    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = Utils.convertDpToPixel(offset);
        updateContentRect(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentRect(w, h);
    }

    private void updateContentRect(int w, int h) {
        if (mViewPortOffsets != null) {
            mViewPortHandler.setContentRect(mViewPortOffsets[0], mViewPortOffsets[1], w - mViewPortOffsets[2], h - mViewPortOffsets[3]);
        } else {
            mViewPortHandler.setContentRect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight() - mExtraRightOffset, h - getPaddingBottom());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        float half = xPadding();
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** Room beside the first and last x (half a bar for bar charts). */
    protected float xPadding() {
        return 0f;
    }
}
