package com.ralvalia.groot.base.ui.widgets.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a window of a span (a video's first seconds): each thumb stands
 * at an index from 0 to 100 of the span, and the window never gets shorter than the minimum set
 * by setRange. The listener hears a press (type 1 left thumb, 2 right), each move and the release.
 */
public class RangeSeekBar extends View {

    public static final int TYPE_LEFT = 1;
    public static final int TYPE_RIGHT = 2;
    public static final int MAX_INDEX = 100;

    public interface OnRangeChangeListener {
        void onRangeChange(RangeSeekBar rangeSeekBar, int type, int lThumbIndex, int rThumbIndex);

        void onKeyDown(int type);

        void onKeyUp(int type, int lThumbIndex, int rThumbIndex);
    }

    /**
     * A thumb: its index and the x of its left edge in the bar.
     */
    public class Thumb {
        public int index;

        public float getX() {
            return getPaddingLeft() + index * (float) trackWidth() / MAX_INDEX;
        }
    }

    public final Thumb leftThumb = new Thumb();
    public final Thumb rightThumb = new Thumb();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbWidth;
    private int minGap;
    private int touched;
    private OnRangeChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = Math.round(12 * getResources().getDisplayMetrics().density);
        rightThumb.index = MAX_INDEX;
    }

    /**
     * The span is max (seconds); the window is at least min of it.
     */
    public void setRange(int max, float min) {
        minGap = max > 0 ? Math.min(MAX_INDEX, Math.round(min / max * MAX_INDEX)) : 0;
        leftThumb.index = 0;
        rightThumb.index = MAX_INDEX;
        invalidate();
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    private int trackWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth);
    }

    private int indexAt(float x) {
        int index = Math.round((x - getPaddingLeft() - thumbWidth / 2f) * MAX_INDEX / trackWidth());
        return Math.max(0, Math.min(MAX_INDEX, index));
    }

    /**
     * Moves a thumb (TYPE_LEFT or TYPE_RIGHT) to index, kept inside the bar and the minimum
     * window, and tells the listener.
     */
    public void moveThumb(int type, int index) {
        if (type == TYPE_LEFT) {
            leftThumb.index = Math.max(0, Math.min(index, rightThumb.index - minGap));
        } else {
            rightThumb.index = Math.min(MAX_INDEX, Math.max(index, leftThumb.index + minGap));
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChange(this, type, leftThumb.index, rightThumb.index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = leftThumb.getX();
        float right = rightThumb.getX() + thumbWidth;
        paint.setColor(0x99000000);
        canvas.drawRect(getPaddingLeft(), 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, getWidth() - getPaddingRight(), getHeight(), paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, 0, left + thumbWidth, getHeight(), paint);
        canvas.drawRect(right - thumbWidth, 0, right, getHeight(), paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = Math.abs(index - leftThumb.index) <= Math.abs(index - rightThumb.index) ? TYPE_LEFT : TYPE_RIGHT;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onKeyDown(touched);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched != 0) {
                    moveThumb(touched, index);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touched != 0 && listener != null) {
                    listener.onKeyUp(touched, leftThumb.index, rightThumb.index);
                }
                touched = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
