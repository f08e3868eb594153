package com.ralvalia.groot.base.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame of a crop: a dimmed cover with a clear window (a rectangle or a circle) of the clip
 * size's shape, centred and fitted inside the view less its horizontal padding, and a white border
 * round the window. ClipViewLayout and ClipVideoLayout crop to getClipRect().
 */
public class ClipView extends View {

    public enum ClipType {
        CIRCLE, RECTANGLE
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ClipType clipType = ClipType.RECTANGLE;
    private float mHorizontalPadding;
    private int clipWidth;
    private int clipHeight;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        maskPaint.setColor(0x99000000);
    }

    public void setClipType(ClipType clipType) {
        this.clipType = clipType;
        invalidate();
    }

    public void setClipBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setmHorizontalPadding(float horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    /**
     * The shape of the window: its width to height ratio, and its size where it fits.
     */
    public void setClipSize(int width, int height) {
        this.clipWidth = width;
        this.clipHeight = height;
        invalidate();
    }

    /**
     * The window in this view's coordinates.
     */
    public Rect getClipRect() {
        float room = Math.max(0, getWidth() - 2 * mHorizontalPadding);
        float w = clipWidth > 0 ? clipWidth : room;
        float h = clipHeight > 0 ? clipHeight : w;
        float scale = Math.min(1f, Math.min(w > 0 ? room / w : 1f, h > 0 ? getHeight() / h : 1f));
        int width = Math.round(w * scale);
        int height = Math.round(h * scale);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getClipRect();
        Path window = new Path();
        if (clipType == ClipType.CIRCLE) {
            window.addCircle(rect.exactCenterX(), rect.exactCenterY(), Math.min(rect.width(), rect.height()) / 2f, Path.Direction.CW);
        } else {
            window.addRect(new RectF(rect), Path.Direction.CW);
        }
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addPath(window);
        canvas.drawPath(mask, maskPaint);
        canvas.drawPath(window, borderPaint);
    }
}
