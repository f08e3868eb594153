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

/**
 * Standalone bubble that is drawn by hand onto a chart canvas. updateContent must run before
 * drawBubble so that getWidth() and getHeight() are set.
 */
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
        // With this view as the root, inflate attaches the layout and returns this view, so
        // contentView is the FrameLayout itself.
        contentView = LayoutInflater.from(getContext()).inflate(layoutResource, this);

        titleText = contentView.findViewById(R.id.p1);
        valueText = contentView.findViewById(R.id.u0);
    }

    /**
     * Draws a rounded box with a small arrow near the point (posX, posY), then draws the content
     * inside it. width is the horizontal limit that the box must stay within.
     */
    public void drawBubble(Canvas canvas, int width, float posX, float posY) {
        float LINE_WIDTH = 5;

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(LINE_WIDTH);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.parseColor("#33C9FF"));

        Paint mPaint2 = new Paint();
        //设置是否空心
        mPaint2.setStyle(Paint.Style.FILL);
        mPaint2.setColor(Color.WHITE);

        float mWidth = getWidth();
        float mHeight = getHeight();
        MPPointF offset = computeOffset(width, posX, posY);
        float margin = 20;
        // Saved so the translate below can be undone and the caller's canvas is left unchanged.
        int checkPoint = canvas.save();

        //开始绘制矩形和小箭头，小箭头方向需要根据offset值去判断
        Path mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.addRoundRect(new RectF(0, 0, mWidth, mHeight), 10, 10, Path.Direction.CW);

        if (posY < mHeight + margin) {
            //小箭头朝上
            if (posX > width - mWidth) {
                mPath.moveTo(10, 0);
                mPath.lineTo(mWidth - 10, 0);
                mPath.lineTo(mWidth, -LINE_WIDTH * 2);
                mPath.lineTo(mWidth, LINE_WIDTH * 2);
            }
            else if (posX > mWidth / 2) {
                mPath.moveTo(mWidth / 2 - LINE_WIDTH, 0);
                mPath.lineTo(mWidth / 2, -LINE_WIDTH * 2);
                mPath.lineTo(mWidth / 2 + LINE_WIDTH, 0);
            }
            else {
                mPath.moveTo(0, margin);
                mPath.lineTo(0, 0);
                mPath.lineTo(LINE_WIDTH * 2, 0);
                mPath.lineTo(LINE_WIDTH * 2, 0);
            }
            // The path is built at the box's own origin and then moved by the same amount as the
            // content at the translate below, so the outline and the text line up.
            mPath.offset(offset.x + posX, offset.y + posY);
        } else {
            //小箭头朝下
            if (posX > width - mWidth) {
                mPath.moveTo(mWidth, mHeight - LINE_WIDTH * 2);
                mPath.lineTo(mWidth, mHeight + LINE_WIDTH * 2 + margin - LINE_WIDTH * 2);
                mPath.lineTo(mWidth - 10, mHeight);
                mPath.lineTo(mWidth - 10, mHeight);

            }
            else if (posX > mWidth / 2) {
                mPath.moveTo(mWidth / 2 + LINE_WIDTH, mHeight);
                mPath.lineTo(mWidth / 2, mHeight + margin - LINE_WIDTH * 2);
                mPath.lineTo(mWidth / 2 - LINE_WIDTH, mHeight);
            }
            else {
                mPath.moveTo(10, mHeight);
                mPath.lineTo(10, mHeight);
                mPath.lineTo(0, mHeight + margin - LINE_WIDTH * 2);
                mPath.lineTo(0, mHeight / 2);
            }
            mPath.offset(offset.x + posX, offset.y + posY);
        }

        canvas.drawPath(mPath, mPaint2);
        canvas.drawPath(mPath, mPaint);
        canvas.translate(offset.x + posX, offset.y + posY);
        draw(canvas);

        canvas.restoreToCount(checkPoint);
    }

    /**
     * 这个偏移是整体的偏移
     */
    public MPPointF computeOffset(int width, float posX, float posY) {
        // Offset of the whole bubble from the point. With height 60 and margin 20: posY 70 gives y
        // = 20 (box below the point), and posY 200 gives y = -85 (box above it). With width 1000
        // and box width 200: posX 900 gives x = -200, posX 500 gives x = -100, and posX 50 gives x
        // = 0.
        MPPointF mOffset = new MPPointF();
        float margin = 20;
        float mWidth = getWidth();
        float mHeight = getHeight();
        if (posY <= mHeight + margin) {                 //如果点太过靠上，气泡会超出屏幕，需要向下偏移
            mOffset.y = margin;
        } else {
            mOffset.y = -mHeight - margin - 5;
        }
        if (posX > width - mWidth) {
            mOffset.x = -mWidth;
        } else {
            mOffset.x = 0;
            if (posX > mWidth / 2) {
                mOffset.x = -mWidth / 2;
            }
        }

        return mOffset;
    }

    public void updateContent(String time, String value) {
        titleText.setText(time);
        valueText.setText(value);

        // Measuring unconstrained and laying out at the measured size fits the box to the new
        // text, so the next drawBubble uses the right size.
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }
}
