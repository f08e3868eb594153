/*
 * Draws a horizontal bar made of ranges placed along a shared total, and shows a tooltip bubble
 * when a sleep segment is tapped. setData requests layout, and onLayout then calls buildRects to
 * compute hit rectangles and gradients. onDraw recomputes each rectangle into barRect and fills
 * it. On ACTION_UP, onTouchEvent hit-tests rects, whose indices match data.ranges, builds the
 * tooltip texts and invalidates so onDraw can draw the marker.
 */
package com.ralvalia.groot.main.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.global.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.widgets.chart.MarkerViewSleepDay;

import java.util.ArrayList;
import java.util.List;

public class StageBar extends View {


    /**
     * Ranges are positioned in the same units as total, and endPadding pixels are trimmed off the
     * right edge of every range.
     */
    public static class StageData {
        private float total;
        private float endPadding = 0f;
        private List<Range> ranges;

        public void setEndPadding(float endPadding) {
            this.endPadding = endPadding;
        }

        public void setRanges(List<Range> ranges) {
            this.ranges = ranges;
        }

        public void setTotal(float total) {
            this.total = total;
        }
    }

    /**
     * One segment of the bar. colors holds either one entry for a flat fill or two for a
     * top-to-bottom gradient. barHeight is in pixels, with -1 meaning full height. shadowHeight
     * reserves a solid strip at the bottom, and data is an optional payload that is read on tap.
     */
    public static class Range {

        private int shadowHeight = 0;
        private LinearGradient gradient;
        private float start;
        private float end;
        private int[] colors = new int[]{Color.CYAN};
        private int barHeight = -1;
        private Object data;

        public int getShadowHeight() {
            return shadowHeight;
        }

        public void setShadowHeight(int shadowHeight) {
            this.shadowHeight = shadowHeight;
        }

        public void setColors(int[] colors) {
            this.colors = colors;
        }

        public Range withData(Object data) {
            this.data = data;
            return this;
        }

        public void setStart(float start) {
            this.start = start;
        }

        public void setBarHeight(int barHeight) {
            this.barHeight = barHeight;
        }

        public void setEnd(float end) {
            this.end = end;
        }
    }

    public StageBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        barRect = new RectF();
    }

    public List<RectF> rects = new ArrayList<>();
    public Paint fillPaint;
    public Paint shadowPaint;
    public boolean clickEnabled = true;
    public StageData data;
    public RectF barRect;

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setData(StageData data) {
        this.data = data;
        requestLayout();
    }

    public final RectF computeRect(Range range, RectF rectF) {

        // Maps range units to pixels. With total 100, width 500, start 20, end 50 and endPadding
        // 4, left is 100 and right is 246.
        rectF.left = (range.start / data.total) * getMeasuredWidth();
        // A negative barHeight, such as the default -1, makes the bar start at the top.
        if (range.barHeight >= 0) {
            rectF.top = getMeasuredHeight() - range.barHeight;
        } else {
            rectF.top = 0;
        }
        // A barHeight taller than the view would put top above the view. Instead top is clamped to
        // the top edge.
        if (rectF.top < 0) {
            rectF.top = 0;
        }
        rectF.right = (range.end / data.total) * getMeasuredWidth() - data.endPadding;
        // The bottom stops shadowHeight above the view's bottom edge, leaving room for the strip
        // that onDraw adds there.
        rectF.bottom = getMeasuredHeight() - range.getShadowHeight();
        return rectF;
    }

    public final void buildRects(StageData data) {
        // Without ranges, the old rects and the current selection are kept.
        if (data == null || data.ranges == null) {
            return;
        }
        rects.clear();
        // A relayout drops any shown tooltip, because the rect it was placed on may have moved.
        hasSelection = false;
        for (Range range : data.ranges) {
            rects.add(computeRect(range, new RectF()));
            // Only exactly two colours get a gradient. Otherwise gradient is left unchanged, and a
            // null gradient makes onDraw fill with colors[0].
            if (range.colors.length == 2) {
                range.gradient = new LinearGradient(0, 0, 0, getMeasuredHeight(), range.colors, new float[]{0, 1}, Shader.TileMode.CLAMP);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data == null || data.ranges == null) {
            return;
        }

        for (Range range : data.ranges) {

            if (range == null) {
                continue;
            }
            // Recomputed every frame into the shared barRect, so drawing allocates nothing; rects
            // is kept for hit testing.
            computeRect(range, barRect);

            // The mask keeps the RGB bits and ANDs the alpha with 0x1a, so 0xFF00FF00 becomes
            // 0x1A00FF00. After the bar area is drawn, barRect is narrowed to the bottom strip,
            // which gets the normal fill.
            if (range.getShadowHeight() > 0) {

                // faint copy of the bar color above the solid shadow part
                shadowPaint.setColor(range.colors[0] & 0x1affffff);
                canvas.drawRect(barRect, shadowPaint);

                barRect.top = getMeasuredHeight() - range.getShadowHeight();
                barRect.bottom = getMeasuredHeight();
            }

            // fillPaint is shared by all ranges, so the shader must be cleared for flat ranges or
            // the previous gradient would still apply.
            if (range.gradient == null) {
                fillPaint.setShader(null);
                fillPaint.setColor(range.colors[0]);
            } else {
                fillPaint.setShader(range.gradient);
            }
            canvas.drawRect(barRect, fillPaint);
        }

        if (clickEnabled) {
            if (hasSelection && !TextUtils.isEmpty(timeText) && !TextUtils.isEmpty(durationText)) {
                marker.updateContent(timeText, durationText);
                marker.drawBubble(canvas, getWidth(), tooltipX, tooltipY);
            }
        }

    }

    public String timeText, durationText;
    public float tooltipX, tooltipY;
    public boolean hasSelection;

    /**
     * Field initialisers run after the View constructor, so getContext() already returns the
     * context here.
     */
    public MarkerViewSleepDay marker = new MarkerViewSleepDay(getContext());

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        buildRects(data);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickEnabled) {
            // Every action returns true while clicks are enabled, which keeps the gesture coming
            // so that ACTION_UP arrives.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    for (int i = 0; i < rects.size(); i++) {
                        RectF rectF = rects.get(i);
                        // A hit needs x strictly inside the rect and y below its top. The first
                        // matching rect ends the search.
                        if (rectF.left < event.getX() && event.getX() < rectF.right && event.getY() > rectF.top) {
                            if (i < data.ranges.size()) {
                                Range range = data.ranges.get(i);
                                // Only sleep items produce a tooltip; a hit on a range carrying
                                // other data ends the search without changing the selection.
                                if (range.data instanceof DeviceHealthSleep.SleepsBean.SleepItemsBean) {
                                    DeviceHealthSleep.SleepsBean.SleepItemsBean data = (DeviceHealthSleep.SleepsBean.SleepItemsBean) range.data;
                                    String start = TimeFormat.formatTime(data.getStart(), "HH:mm");
                                    String end = TimeFormat.formatTime(data.getEnd(), "HH:mm");
                                    timeText = String.format(LocaleUtil.getDefault(), "%s-%s", start, end);
                                    int duration = data.getEnd() - data.getStart();
                                    String typeText = "";
                                    // Status 0, 1 and 3 each pick a prefix string; any other
                                    // status leaves the prefix empty.
                                    if (data.getStatus() == 0)
                                        typeText = ResourceLoader.getString(getContext(), R.string.I);
                                    else if (data.getStatus() == 1)
                                        typeText = ResourceLoader.getString(getContext(), R.string.T);
                                    else if (data.getStatus() == 3)
                                        typeText = ResourceLoader.getString(getContext(), R.string.k0);
                                    // duration is treated as seconds: 5460 gives 1 hour and 31
                                    // minutes, with the minutes padded to two digits.
                                    durationText = String.format(LocaleUtil.getDefault(), typeText + "%d" + ResourceLoader.getString(getContext(), R.string.k1) + "%02d" + ResourceLoader.getString(getContext(), R.string.m1), duration / 3600, duration % 3600 / 60);
                                    tooltipX = (rectF.left + rectF.right) / 2.0f;
                                    tooltipY = rectF.top;
                                    hasSelection = true;
                                    invalidate();
                                }
                            }
                            break;
                        }
                    }
                    // Called on every ACTION_UP, hit or not, so click listeners still see the tap.
                    performClick();
                    return true;

            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public static void setClickEnable(StageBar view, boolean click) {
        view.setClickEnabled(click);
    }

    public static void setDataIns(StageBar view, StageData data) {
        // Null data, or a total of zero or less, is ignored and the previous data stays; this also
        // keeps computeRect from dividing by zero.
        if (data != null && data.total > 0f) {
            view.setData(data);
        }
    }

}
