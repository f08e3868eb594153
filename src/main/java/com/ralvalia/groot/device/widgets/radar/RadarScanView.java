/*
 * Draws a filled circle shaded by a sweep gradient around its center, and keeps the whole view
 * spinning with an endless linear rotation so the shading reads as a turning radar beam. The size
 * comes from onMeasure with a 300dp default. onSizeChanged then works out the center, the diameter
 * and the gradient that onDraw uses.
 */
package com.ralvalia.groot.device.widgets.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RadarScanView extends View {

    public int defaultWidth;
    public int defaultHeight;
    public Paint paint;
    public int diameter;
    public int centerX;
    public int centerY;

    public RadarScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        defaultWidth = dpToPx(context, 300);
        defaultHeight = dpToPx(context, 300);
        // The view turns around its own center, once every 3000 ms at an even speed, and restarts
        // without end.
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setFillAfter(true);
        animation.setDuration(3000);
        animation.setInterpolator(new LinearInterpolator());
        setAnimation(animation);
    }

    public final int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.625 × 300 = 787.5,
        // which becomes 788.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half of the smaller side, so the circle always fits inside a non-square
        // view.
        canvas.drawCircle(centerX, centerY, diameter / 2f, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY takes the given size, AT_MOST caps the 300dp default at the limit, and
        // UNSPECIFIED keeps the default; a parent that allows at most 200dp therefore gives 200dp.
        int mWidth = defaultWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthVal = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthVal;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            mWidth = Math.min(mWidth, widthVal);
        }
        int mHeight = defaultHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightVal = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightVal;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mHeight = Math.min(mHeight, heightVal);
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        diameter = Math.min(w, h);
        // The gradient is built around the current center, so it has to be rebuilt whenever the
        // size changes; otherwise it would sweep around the old center.
        SweepGradient shader = new SweepGradient(centerX, centerY, Color.parseColor("#00A8D7A7"), Color.parseColor("#ffffff"));
        paint.setShader(shader);
    }
}
