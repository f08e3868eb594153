/*
 * Draws a filled circle that grows or shrinks around a chosen point, then paints the whole view
 * once the animation ends. startReveal cancels any running animator, moves the state to START and
 * computes a radius that reaches the farthest corner. It then drives currentRadius through an
 * ObjectAnimator, which calls setCurrentRadius on every frame; that setter invalidates, so onDraw
 * repaints the circle. When the animator finishes, its listener moves the state to END, and onDraw
 * switches to filling the full rectangle. A listener set with setOnStateChangeListener hears each
 * real state change.
 */
package com.ralvalia.groot.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 水波纹效果,涟漪
 */
public class WaveRevealAnimationView extends View {
    /**
     * Static, so one value is shared by every instance; it is read only when startReveal calls
     * setDuration, so a change affects later reveals, not one already running.
     */
    public static int fillTime = 500;
    public static final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public interface OnStateChangeListener {
        /**
         * Animation state changed.
         */
        void onStateChanged(int state);
    }

    /**
     * Holds UNDO, START or END from the STATE constants; onDraw checks only for END.
     */
    public int state = STATE.UNDO;
    public int centerX, centerY, currentRadius;
    public Paint fillPaint;
    public ObjectAnimator animator;
    public OnStateChangeListener stateChangeListener;

    public WaveRevealAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void setState(int state) {
        // Repeating the current state returns early, so the listener fires only when the value
        // actually changes.
        if (this.state == state) {
            return;
        }
        this.state = state;

        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(state);
        }

    }

    /**
     * Distance from the center to the farthest corner, plus a small margin.
     */
    public final int computeRadius(int[] centerCord) {
        // Example with a 1080 x 1920 view and center (200, 300): maxWidth = max(200, 880) = 880,
        // maxHeight = max(300, 1620) = 1620, and hypot gives about 1843.6, which truncates to 1843
        // and becomes 1853 after the margin.
        int width = getWidth();
        int startX = centerCord[0];
        int startY = centerCord[1];
        int maxWidth = Math.max(startX, width - startX);
        int maxHeight = Math.max(startY, getHeight() - startY);
        return (int) Math.hypot(maxWidth, maxHeight) + 10;
    }

    public final void initPaint() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * When expand is true the circle grows from 0 to maxRadius; otherwise it shrinks to 0.
     * Either way the view ends in END, where onDraw fills the whole rectangle.
     */
    public void startReveal(int[] centerPos, boolean expand) {
        // Listeners are removed before cancel because cancelling ends the animator, and the old
        // end listener would otherwise set END on top of the new reveal.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        setState(STATE.START);
        centerX = centerPos[0];
        centerY = centerPos[1];
        int maxRadius = computeRadius(centerPos);
        if (expand) {
            // The field is set directly so the starting radius is in place before the animator's
            // first frame.
            currentRadius = 0;
            // The property name "currentRadius" makes ObjectAnimator call setCurrentRadius, so
            // renaming that setter stops the animation from updating the view.
            animator = ObjectAnimator.ofInt(this, "currentRadius", 0, maxRadius);
        } else {
            currentRadius = maxRadius;
            animator = ObjectAnimator.ofInt(this, "currentRadius", maxRadius, 0);
        }
        animator.setInterpolator(interpolator);
        animator.setDuration(fillTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Goes through the static helper, which forwards to setState, so the listener is
                // told the reveal reached END.
                setViewState(WaveRevealAnimationView.this, STATE.END);
            }
        });
        animator.start();
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (state == STATE.END) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
            return;
        }
        // In UNDO and START only the circle at the current radius is painted, using fillPaint's
        // color.
        canvas.drawCircle(centerX, centerY, currentRadius, fillPaint);
    }


    public void setCurrentRadius(int currentRadius) {
        this.currentRadius = currentRadius;
        // invalidate makes each animator frame schedule a redraw with the new radius.
        invalidate();
    }

    public void setFillPaintColor(int color) {
        // Nothing is invalidated here, so the new color shows on the next draw.
        fillPaint.setColor(color);
    }

    public void setFillTime(int fillTime) {
        this.fillTime = fillTime;
    }

    public void setOnStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Values are 0, 1 and 2, each one more than the previous.
     */
    public class STATE {
        public static final int UNDO = 0;
        public static final int START = UNDO + 1;
        public static final int END = START + 1;
    }

    public static void setViewState(WaveRevealAnimationView view, int state) {
        view.setState(state);
    }

}
