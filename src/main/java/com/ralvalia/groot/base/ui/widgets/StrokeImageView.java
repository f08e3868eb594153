/*
 * An image view that clips the drawn image to a rounded rectangle the size of the view and can
 * then stroke a border inside that shape. The setters only store the width, colour or radius and
 * redraw. onDraw rebuilds the path from the current size on each draw, reusing one Path and one
 * RectF. The border paint starts transparent, so a width alone draws nothing visible until a
 * colour is set.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to a rounded rectangle, with an optional border (a selected watch face, a
 * chosen device).
 */
public class StrokeImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private float borderWidth;
    private float cornerRadius;

    public StrokeImageView(Context context) {
        this(context, null);
    }

    public StrokeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    /** @param width in pixels; 0 draws no border */
    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** @param radius in pixels */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        // The canvas is saved and restored around the image only, so the border drawn afterwards
        // is not clipped.
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // A stroke is centred on its path, so insetting by half its width keeps it inside the
            // view, and shrinking the radius by the same amount makes it follow the clip. A width
            // of 4 and a radius of 12 give an inset of 2 and a radius of 10; Math.max stops the
            // radius from going negative.
            float half = borderWidth / 2f;
            rect.inset(half, half);
            canvas.drawRoundRect(rect, Math.max(0, cornerRadius - half), Math.max(0, cornerRadius - half), borderPaint);
        }
    }
}
