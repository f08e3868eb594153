/*
 * Draws a round progress indicator: a filled disc, a ring, a progress arc starting at the top and
 * running clockwise, and optional centred text. The constructor reads colours, sizes, progress,
 * max and text from the styleable attributes. onMeasure stores the measured width as viewSize, and
 * onDraw uses it as both width and height, so the drawing assumes a square view. setProgress
 * redraws at once; setMax takes effect only on the next draw.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralvalia.groot.base.ui.R;

public class CircleProgressView extends View {

    public Paint paint;
    public Context context;
    public Rect textBounds;
    public int fillColor = Color.TRANSPARENT;
    public int strokeColor = Color.TRANSPARENT;
    /**
     * Opaque white by default.
     */
    public int progressColor = 0xFFFFFFFF;
    public int defaultStrokeWidthDp = 10; //10dp
    public int defaultTextSizeDp = 16; //16dp
    public int textColor = Color.BLUE;

    public float strokeWidth;
    public float progress = 0;
    public float max = 100;
    public float viewSize;


    public RectF arcRect = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        textBounds = new Rect();
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.u);
        fillColor = ta.getColor(R.styleable.u_base_fillColor, fillColor);
        strokeColor = ta.getColor(R.styleable.u_base_strokeColor, strokeColor);
        progressColor = ta.getColor(R.styleable.u_base_progressColor, progressColor);
        // Width is truncated to whole pixels; the 10dp default at density 2.0 gives 20px.
        strokeWidth = (int) ta.getDimension(R.styleable.u_base_strokeWidth, dpToPx(defaultStrokeWidthDp));
        progress = ta.getFloat(R.styleable.u_base_progress, progress);
        max = ta.getFloat(R.styleable.u_base_max, max);
        textSize = (int) ta.getDimension(R.styleable.u_base_textSize, dpToPx(defaultTextSizeDp));
        text = ta.getString(R.styleable.u_base_text);
        textColor = ta.getColor(R.styleable.u_base_textColor, textColor);
        ta.recycle();
    }

    /**
     * Rounds to the nearest pixel: 10 at density 2.625 gives 10*2.625+0.5 = 26.75, cast to 26. The
     * argument is in dp despite its name.
     */
    public final int dpToPx(int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px * scale + 0.5f);
    }


    /**
     * The stored float max is truncated, so 99.9 reads back as 99.
     */
    public int getMax() {
        return (int) max;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float xCenter = viewSize / 2;
        float yCenter = viewSize / 2;
        // Pulled in by half the stroke so the ring stays inside the view: viewSize 200 and stroke
        // 20 give radius 90, and the stroke covers 80 to 100 from the centre.
        float radius = viewSize / 2 - strokeWidth / 2;
        //draw fill circle
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(xCenter, yCenter, radius, paint);
        //draw stroke circle
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(strokeColor);
        canvas.drawCircle(xCenter, yCenter, radius, paint);
        //draw progress arc
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = viewSize - strokeWidth / 2;
        arcRect.bottom = viewSize - strokeWidth / 2;
        paint.setColor(progressColor);
        // Progress 25 of max 100 gives a 90-degree sweep. The start angle 270 is the top, and a
        // positive sweep runs clockwise. With max 0 the float division throws nothing but gives an
        // infinite or NaN sweep.
        float sweepAngle = progress * 360f / max;
        canvas.drawArc(arcRect, 270, sweepAngle, false, paint);
        //draw text
        if (!TextUtils.isEmpty(text)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setStrokeWidth(0);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // The text is centred by its measured bounds; the baseline is put half the text height
            // below the centre.
            canvas.drawText(text, viewSize / 2f - textBounds.width() / 2f, viewSize / 2f + textBounds.height() / 2f, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Height is ignored, so a view taller than it is wide draws in its top square.
        viewSize = measuredWidth;
    }

    /**
     * No invalidate here, so a new max shows only once something else triggers a redraw.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Text size in pixels, read in the constructor from the textSize attribute, with a 16dp
     * default.
     */
    public int textSize;
    public String text;


}
