/*
 * Draws a looping loading animation: two gradient-filled balls swap sides on a horizontal line,
 * one growing while the other shrinks. A single ValueAnimator, started in the constructor, runs
 * from 1 to -1 every 1500 ms. It has no update listener, so onDraw reads its current value and
 * calls postInvalidate while it runs. onSizeChanged derives the radius and gradients from the
 * width.
 */
package com.ralvalia.groot.main.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

/**
 * 刷新loading
 */
public class BallLoading extends View {

    public Paint cyanPaint;
    public Paint orangePaint;
    public ValueAnimator animator;
    /**
     * One fifth of the width, set in onSizeChanged; it stays zero until the first size change.
     */
    public int ballRadius = 0;

    public BallLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaintsAndAnimator();
    }

    public final void initPaintsAndAnimator() {

        cyanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        orangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // In the positive half of the run, orange moves from right to left and cyan from left to
        // right; the negative half moves them back.
        animator = ValueAnimator.ofFloat(1f, -1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ballRadius = getWidth() / 5;
        // Both gradients run diagonally from (0, 2r) to (2r, 0) and clamp beyond that. A 100 px
        // wide view gives r = 20 and a 40 px gradient square.
        cyanPaint.setShader(new LinearGradient(0.0f, ballRadius * 2, ballRadius * 2, 0.0f, Color.parseColor("#9920BBFF"), Color.parseColor("#9900FFCB"), Shader.TileMode.CLAMP));
        orangePaint.setShader(new LinearGradient(0.0f, ballRadius * 2, ballRadius * 2, 0.0f, Color.parseColor("#99FF0180"), Color.parseColor("#99FF6830"), Shader.TileMode.CLAMP));

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            // the two balls swap sides while growing and shrinking
            float v = (float) animator.getAnimatedValue();
            if (v < 0) {
                if (v < -0.5f) {
                    // Centres stay between r and width - r, because the offset is (width - 2r)
                    // times a fraction in 0..1. With width 100, r 20 and v = -0.75, cyan is at x
                    // 35 with radius 17.5 and orange is at x 65 with radius 22.5; r / 2 is integer
                    // division, giving 10.
                    canvas.drawCircle(ballRadius + (getWidth() - ballRadius * 2) * (1 - Math.abs(v)), getHeight() / 2, ballRadius - (ballRadius / 2) * (1 - Math.abs(v)), cyanPaint);
                    canvas.drawCircle(ballRadius + (getWidth() - ballRadius * 2) * (Math.abs(v)), getHeight() / 2, ballRadius + (ballRadius / 2) * (1 - Math.abs(v)), orangePaint);

                } else {
                    canvas.drawCircle(ballRadius + (getWidth() - ballRadius * 2) * (1 - Math.abs(v)), getHeight() / 2, ballRadius - (ballRadius / 2) * (Math.abs(v)), cyanPaint);
                    canvas.drawCircle(ballRadius + (getWidth() - ballRadius * 2) * (Math.abs(v)), getHeight() / 2, ballRadius + (ballRadius / 2) * (Math.abs(v)), orangePaint);

                }
            } else {
                if (v > 0.5f) {

                    // The size gap peaks at v = ±0.5: at 0.5, orange has radius 15 and cyan has
                    // radius 25 for r 20. In each half, the growing ball is drawn second, so it
                    // overlaps the other.
                    canvas.drawCircle(ballRadius + (getWidth() - ballRadius * 2) * (1 - Math.abs(v - 1)), getHeight() / 2, ballRadius - (ballRadius / 2) * (1 - Math.abs(v)), orangePaint);
                    canvas.drawCircle(ballRadius + (getWidth() - ballRadius * 2) * (Math.abs(v - 1)), getHeight() / 2, ballRadius + (ballRadius / 2) * (1 - v), cyanPaint);
                } else {
                    canvas.drawCircle(ballRadius + (getWidth() - ballRadius * 2) * (1 - Math.abs(v - 1)), getHeight() / 2, ballRadius - (ballRadius / 2) * (Math.abs(v)), orangePaint);
                    canvas.drawCircle(ballRadius + (getWidth() - ballRadius * 2) * (Math.abs(v - 1)), getHeight() / 2, ballRadius + (ballRadius / 2) * (v), cyanPaint);
                }
            }
            if (animator.isRunning()) {
                // Only this repeated invalidation advances the picture.
                postInvalidate();
            }
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // INVISIBLE also falls into the start branch, so only GONE stops the animator.
        if (visibility == View.GONE) {
            if (animator != null) {
                animator.cancel();
            }
        } else {
            if (animator != null) {
                animator.start();
            }

        }
    }
}
