/*
 * A chart marker that draws its layout inside a filled rounded bubble with a small pointer, placed
 * so it stays inside the chart. getOffsetForDrawingAtPoint picks the side: below the point when
 * posY is within h + 20 of the top, above it otherwise, and left-aligned, centered or
 * right-aligned by posX. draw uses that same offset both for the bubble path and for the canvas
 * shift before the layout is drawn. formatNumber and is12HourFormat are helpers for subclasses.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.provider.Settings;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * 顶部若弹窗 1/2boxWidth/0,-10;
 * 底部则 1/2boxWidth/height+10；
 */
@SuppressLint("ViewConstructor")
public class AdaptiveMarkerView extends MarkerView {

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param context
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public AdaptiveMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    /**
     * Pads with zeros to the given width; for example formatNumber(7, 2) builds "%02d" and returns
     * "07".
     */
    public String formatNumber(int number, int digits) {
        String format = "%0" + digits + "d";
        return String.format(format, number);
    }

    public boolean is12HourFormat(Context context) {
        String timeSetting = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // True only when the system setting is exactly "12"; an unset or other value gives false.
        return "12".equals(timeSetting);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.parseColor("#33C9FF"));

        ViewGroup parentView = (ViewGroup) getChartView();
        float w = getWidth();
        float h = getHeight();
        // The bubble and the layout both use this offset, so they line up.
        MPPointF intrinsicOffsets = getOffsetForDrawingAtPoint(posX, posY);
        int saveCount = canvas.save();
        Path bubblePath = new Path();
        bubblePath.moveTo(0, 0);
        RectF rect = new RectF(0, 0, w, h);
        // The body is drawn in the marker's own space from (0, 0) to (w, h) with 10 px corners,
        // and the pointer is added next to it.
        bubblePath.addRoundRect(rect, 10, 10, Path.Direction.CW);
        // The marker sits below the point here, so the pointer rises above the top edge to y =
        // -10. Its corner or center follows the same three horizontal cases as
        // getOffsetForDrawingAtPoint.
        if (posY <= h + 20) {
            if (posX > parentView.getWidth() - w) {
                bubblePath.moveTo(10, 0);
                bubblePath.lineTo(w - 10, 0);
                bubblePath.lineTo(w, -10);
                bubblePath.lineTo(w, 10);
            } else if (posX > w / 2) {
                bubblePath.moveTo(w / 2 - 5, 0);
                bubblePath.lineTo(w / 2, -10);
                bubblePath.lineTo(w / 2 + 5, 0);
            } else {
                bubblePath.moveTo(0, 20);
                bubblePath.lineTo(0, 0);
                bubblePath.lineTo(10, 0);
                bubblePath.lineTo(10, 0);
            }
            // Moves the path from the marker's own space to the chart position, matching the
            // canvas translate below.
            bubblePath.offset(intrinsicOffsets.x + posX,intrinsicOffsets.y + posY);
        } else {
            // The marker sits above the point, and the pointer reaches down to h + 10. With h = 60
            // and posY = 200 the top is at 115, the bottom at 175 and the tip at 185.
            if (posX > parentView.getWidth() - w) {
                bubblePath.moveTo(w, h - 10);
                bubblePath.lineTo(w, h + 20 - 10);
                bubblePath.lineTo(w - 10, h);
                bubblePath.lineTo(w - 10, h);
            } else if (posX > w / 2) {
                bubblePath.moveTo(w / 2 + 5, h);
                bubblePath.lineTo(w / 2, h + 20 - 10);
                bubblePath.lineTo(w / 2 - 5, h);
            } else {
                bubblePath.moveTo(10, h);
                bubblePath.lineTo(10, h);
                bubblePath.lineTo(0, h + 20 - 10);
                bubblePath.lineTo(0, h / 2);
            }
            bubblePath.offset(intrinsicOffsets.x + posX,intrinsicOffsets.y + posY);
        }
        canvas.drawPath(bubblePath, paint);
        canvas.translate(posX + intrinsicOffsets.x, posY + intrinsicOffsets.y);
        // Draws the marker's own layout inside the bubble, and restoreToCount then undoes the
        // translate.
        draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // The point returned by getOffset() is changed in place and returned.
        MPPointF offset = getOffset();
        ViewGroup parentView = (ViewGroup) getChartView();
        float w = getWidth();
        float h = getHeight();

        // With h = 60 every point with posY up to 80 gets the marker below it.
        if (posY <= h + 20) {
            offset.y = 20;
        } else {
            offset.y = -h - 20 - 5;
        }

        // With chart width 1000 and w = 200: posX 850 gives -200 (right edge at the point), posX
        // 500 gives -100 (centered), and posX 80 gives 0 (left edge at the point).
        if (posX > parentView.getWidth() - w) {
            offset.x = -w;
        } else {
            offset.x = 0;
            if (posX > w / 2) {
                offset.x = -w / 2;
            }
        }
        return offset;
    }


}
