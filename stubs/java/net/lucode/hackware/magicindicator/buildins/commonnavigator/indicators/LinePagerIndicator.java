/*
 * Stand-in for MagicIndicator 1.7.0 (not served by Maven Central): a rounded line at the bottom,
 * under the selected title, sliding with the pager; in MODE_EXACTLY it has the set width, else
 * the title's width. Its colour goes from the first to the last colour given.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private int mMode;
    private float mLineWidth;
    /**
     * Height defaults to 0, so no line shows until setLineHeight is called; the library starts
     * from 3 dp.
     */
    private float mLineHeight;
    private float mRoundRadius;
    private Integer[] mColors;
    private List<Rect> mPositions;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setColors(Integer... colors) {
        mColors = colors;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titlePositions) {
        mPositions = titlePositions;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositions == null || mPositions.isEmpty()) {
            return;
        }
        Rect current = mPositions.get(Math.min(Math.max(position, 0), mPositions.size() - 1));
        Rect next = mPositions.get(Math.min(Math.max(position + 1, 0), mPositions.size() - 1));
        float left = current.left + (next.left - current.left) * positionOffset;
        float right = current.right + (next.right - current.right) * positionOffset;
        if (mMode == MODE_EXACTLY) {
            float center = (left + right) / 2;
            left = center - mLineWidth / 2;
            right = center + mLineWidth / 2;
        }
        mLineRect.set(left, getHeight() - mLineHeight, right, getHeight());
        if (mColors != null && mColors.length > 0) {
            int last = mColors[mColors.length - 1];
            // Draws a left-to-right gradient from the first to the last colour, where the library
            // paints one solid colour blended between the current and next page's colours.
            mPaint.setShader(new LinearGradient(left, 0, right, 0, mColors[0], last, Shader.TileMode.CLAMP));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
