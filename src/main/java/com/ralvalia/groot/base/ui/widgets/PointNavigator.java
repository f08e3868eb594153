/*
 * A custom view used as a MagicIndicator navigator: it keeps a dot count, a current index and
 * sizes, measures itself to fit one row of dots plus padding, and draws the dots centred in both
 * directions. The pager drives it only through onPageSelected, which moves the highlighted dot;
 * the scroll and attach callbacks do nothing. The count, radius and notifyDataSetChanged paths
 * request layout and a redraw, while the colour setters only redraw. Touches are mapped back to
 * dots with the same pointX used for drawing.
 */
package com.ralvalia.groot.base.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A MagicIndicator navigator of one dot per page, centred in a row; the current page's dot takes
 * the select colour. Tapping a dot tells the listener its position.
 */
public class PointNavigator extends View implements IPagerNavigator {

    public interface OnPointClickListener {
        void onPointClick(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pointCount;
    private int currentIndex;
    private int radius;
    private int spacing;
    private int normalColor = 0xFFD8D8D8;
    private int selectColor = 0xFF00E07F;
    private OnPointClickListener pointClickListener;

    public PointNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Default sizes in pixels, rounded: at density 2.75, 3 dp gives a radius of 8 px and 8 dp
        // gives a spacing of 22 px.
        radius = Math.round(3 * density);
        spacing = Math.round(8 * density);
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
        // Keeps the highlighted index inside the new range: index 4 with a new count of 3 becomes
        // 2, and a count of 0 resets it to 0.
        if (currentIndex >= pointCount) {
            currentIndex = Math.max(0, pointCount - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        invalidate();
    }

    public void setPointClickListener(OnPointClickListener pointClickListener) {
        this.pointClickListener = pointClickListener;
    }

    private float pointX(int index) {
        // With 3 dots, radius 6 and spacing 16 in a 200 px wide view, the row is 68 px wide and
        // starts at 66, so the centres fall at 72, 100 and 128, symmetric about 100.
        float rowWidth = pointCount * 2f * radius + Math.max(0, pointCount - 1) * spacing;
        float start = (getWidth() - rowWidth) / 2f;
        return start + radius + index * (2f * radius + spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same row width as pointX, plus padding; resolveSize lets the parent's constraints win.
        int width = pointCount * 2 * radius + Math.max(0, pointCount - 1) * spacing + getPaddingLeft() + getPaddingRight();
        int height = 2 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        for (int i = 0; i < pointCount; i++) {
            paint.setColor(i == currentIndex ? selectColor : normalColor);
            canvas.drawCircle(pointX(i), y, radius, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming DOWN only when a listener exists is what lets the later UP arrive here.
            // Without a listener the gesture is not consumed here.
            return pointClickListener != null;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && pointClickListener != null) {
            for (int i = 0; i < pointCount; i++) {
                // Only x is compared. Each dot's zone reaches halfway into the gaps (6 + 16/2 = 14
                // px in the example above, with centres 28 px apart), and at a shared edge the
                // lower index wins because the loop stops at the first match.
                if (Math.abs(event.getX() - pointX(i)) <= radius + spacing / 2f) {
                    pointClickListener.onPointClick(i);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is stored as given; onDraw highlights the dot whose index equals it.
        currentIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }
}
