/*
 * Draws a sleep tooltip by hand onto a canvas: a rounded bubble with a small arrow toward the
 * touched point, with the inflated title and value views drawn inside it. Callers first set the
 * text with updateContent, which measures and lays out the content so that getWidth and getHeight
 * give the bubble size, and then call drawBubble. computeOffset chooses where the bubble sits
 * relative to the point, and drawBubble uses it for both the path and the content.
 */
package com.ralvalia.groot.main.widgets.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.utils.MPPointF;
import com.ralvalia.groot.main.ui.R;

public class MarkerViewSleepDay extends FrameLayout {
    public View contentView;
    public TextView titleText, valueText;

    public MarkerViewSleepDay(Context context) {
        this(context, null);
    }

    public MarkerViewSleepDay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkerViewSleepDay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayoutResource(R.layout.C);
    }

    /**
     * Sets the layout resource for the callout.
     *
     * @param layoutResource the layout resource the represents the callout
     */
    private void setupLayoutResource(int layoutResource) {
        // Inflating with this view as root attaches the layout as a child, so drawing this view
        // also draws the texts.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResource, this);

        titleText = contentView.findViewById(R.id.p1);
        valueText = contentView.findViewById(R.id.u0);
    }

    public void drawBubble(Canvas canvas, int width, float posX, float posY) {
        // The width argument is the horizontal extent that posX is checked against; the arrow tip
        // sits 2 × LINE_WIDTH = 10 px beyond the box edge.
        float LINE_WIDTH = 5;

        Paint bluePaint = new Paint();
        bluePaint.setAntiAlias(true);
        bluePaint.setStrokeWidth(LINE_WIDTH);
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setStrokeJoin(Paint.Join.ROUND);
        bluePaint.setColor(Color.parseColor("#33C9FF"));

        Paint whitePaint = new Paint();
        //设置是否空心
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(Color.WHITE);

        float boxWidth = getWidth();
        float boxHeight = getHeight();
        MPPointF offset = computeOffset(width, posX, posY);
        float margin = 20;
        // Saving here lets restoreToCount undo the translate below, so later drawing on the same
        // canvas is not shifted.
        int checkPoint = canvas.save();

        //开始绘制矩形和小箭头，小箭头方向需要根据offset值去判断
        Path bubblePath = new Path();
        bubblePath.moveTo(0, 0);
        bubblePath.addRoundRect(new RectF(0, 0, boxWidth, boxHeight), 10, 10, Path.Direction.CW);

        // Near the top the bubble goes below the point, so the arrow points up from its top edge;
        // the three horizontal cases match computeOffset's right-edge, centered and left-aligned
        // placements.
        if (posY < boxHeight + margin) {
            //小箭头朝上
            if (posX > width - boxWidth) {
                bubblePath.moveTo(10, 0);
                bubblePath.lineTo(boxWidth - 10, 0);
                bubblePath.lineTo(boxWidth, -LINE_WIDTH * 2);
                bubblePath.lineTo(boxWidth, LINE_WIDTH * 2);
            }
            else if (posX > boxWidth / 2) {
                bubblePath.moveTo(boxWidth / 2 - LINE_WIDTH, 0);
                bubblePath.lineTo(boxWidth / 2, -LINE_WIDTH * 2);
                bubblePath.lineTo(boxWidth / 2 + LINE_WIDTH, 0);
            }
            else {
                bubblePath.moveTo(0, margin);
                bubblePath.lineTo(0, 0);
                bubblePath.lineTo(LINE_WIDTH * 2, 0);
                bubblePath.lineTo(LINE_WIDTH * 2, 0);
            }
            bubblePath.offset(offset.x + posX, offset.y + posY);
        } else {
            //小箭头朝下
            if (posX > width - boxWidth) {
                bubblePath.moveTo(boxWidth, boxHeight - LINE_WIDTH * 2);
                bubblePath.lineTo(boxWidth, boxHeight + LINE_WIDTH * 2 + margin - LINE_WIDTH * 2);
                bubblePath.lineTo(boxWidth - 10, boxHeight);
                bubblePath.lineTo(boxWidth - 10, boxHeight);

            }
            else if (posX > boxWidth / 2) {
                bubblePath.moveTo(boxWidth / 2 + LINE_WIDTH, boxHeight);
                bubblePath.lineTo(boxWidth / 2, boxHeight + margin - LINE_WIDTH * 2);
                bubblePath.lineTo(boxWidth / 2 - LINE_WIDTH, boxHeight);
            }
            else {
                bubblePath.moveTo(10, boxHeight);
                bubblePath.lineTo(10, boxHeight);
                bubblePath.lineTo(0, boxHeight + margin - LINE_WIDTH * 2);
                bubblePath.lineTo(0, boxHeight / 2);
            }
            bubblePath.offset(offset.x + posX, offset.y + posY);
        }

        // Both paints fill the same path; the blue pass comes last, over the white.
        canvas.drawPath(bubblePath, whitePaint);
        canvas.drawPath(bubblePath, bluePaint);
        // The translate makes the view's own draw land at the same position as the path.
        canvas.translate(offset.x + posX, offset.y + posY);
        draw(canvas);

        canvas.restoreToCount(checkPoint);
    }

    /**
     * 这个偏移是整体的偏移
     */
    public MPPointF computeOffset(int width, float posX, float posY) {
        MPPointF offset = new MPPointF();
        float margin = 20;
        float boxWidth = getWidth();
        float boxHeight = getHeight();
        if (posY <= boxHeight + margin) {                 //如果点太过靠上，气泡会超出屏幕，需要向下偏移
            offset.y = margin;
        } else {
            // Otherwise the bubble sits above the point with a 25 px gap. With a 200 by 80 box in
            // a 1000-wide area: posY 60 gives y = 20 and posY 300 gives y = -105; posX 900 gives x
            // = -200, posX 500 gives x = -100 and posX 50 gives x = 0.
            offset.y = -boxHeight - margin - 5;
        }
        if (posX > width - boxWidth) {
            offset.x = -boxWidth;
        } else {
            offset.x = 0;
            if (posX > boxWidth / 2) {
                offset.x = -boxWidth / 2;
            }
        }

        return offset;
    }

    public void updateContent(String time, String value) {
        titleText.setText(time);
        valueText.setText(value);

        // contentView is this view itself. Measuring it unbounded and laying it out at its natural
        // size sets the sizes that getWidth and getHeight return in drawBubble and computeOffset.
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }
}
