package com.ralvalia.groot.base.ui.picker.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.picker.common.OnWheelChangeListener;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items. The selected item sits in the middle with halfVisibleItemCount items
 * above and below it. Dragging moves the wheel; on release it settles on the nearest item and
 * tells the OnWheelChangeListener. Setting the position from code moves the wheel without telling
 * the listener.
 */
public class WheelPicker<T> extends View {

    private List<T> dataList = new ArrayList<>();
    private int currentPosition;
    private OnWheelChangeListener<T> onWheelChangeListener;

    private int textSize;
    private int textColor;
    private boolean textGradual = true;
    private int selectedItemTextSize;
    private int selectedItemTextColor;
    private int halfVisibleItemCount = 2;
    private int itemWidthSpace;
    private int itemHeightSpace;
    private boolean cyclic;
    private boolean zoomInSelectedItem = true;
    private boolean showCurtain;
    private int curtainColor = Color.TRANSPARENT;
    private boolean showCurtainBorder;
    private int curtainBorderColor = Color.GRAY;
    private String indicatorText;
    private int indicatorTextColor;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = getResources().getDimensionPixelSize(R.dimen.picker_item_text_size);
        selectedItemTextSize = getResources().getDimensionPixelSize(R.dimen.picker_selected_item_text_size);
        itemWidthSpace = getResources().getDimensionPixelOffset(R.dimen.picker_item_width_space);
        itemHeightSpace = getResources().getDimensionPixelOffset(R.dimen.picker_item_height_space);
        textColor = ResourceLoader.getAttrColor(context, R.attr.b);
        selectedItemTextColor = ResourceLoader.getAttrColor(context, R.attr.a);
        indicatorTextColor = selectedItemTextColor;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    // data and position

    public void setDataList(List<T> dataList) {
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        if (currentPosition >= this.dataList.size()) {
            currentPosition = Math.max(0, this.dataList.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    public List<T> getDataList() {
        return dataList;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        setCurrentPosition(position, false);
    }

    /**
     * Moves the wheel to the item; the listener is not told. Drawing is immediate either way.
     */
    public void setCurrentPosition(int position, boolean smoothScroll) {
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        currentPosition = position;
        dragOffset = 0;
        invalidate();
    }

    public T getCurrentItem() {
        return dataList.isEmpty() ? null : dataList.get(currentPosition);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> listener) {
        this.onWheelChangeListener = listener;
    }

    // appearance

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextGradual(boolean textGradual) {
        this.textGradual = textGradual;
        invalidate();
    }

    public void setSelectedItemTextSize(int selectedItemTextSize) {
        this.selectedItemTextSize = selectedItemTextSize;
        requestLayout();
        invalidate();
    }

    public void setSelectedItemTextColor(int selectedItemTextColor) {
        this.selectedItemTextColor = selectedItemTextColor;
        invalidate();
    }

    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        this.halfVisibleItemCount = Math.max(0, halfVisibleItemCount);
        requestLayout();
        invalidate();
    }

    public void setItemWidthSpace(int itemWidthSpace) {
        this.itemWidthSpace = itemWidthSpace;
        requestLayout();
    }

    public void setItemHeightSpace(int itemHeightSpace) {
        this.itemHeightSpace = itemHeightSpace;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setZoomInSelectedItem(boolean zoomInSelectedItem) {
        this.zoomInSelectedItem = zoomInSelectedItem;
        invalidate();
    }

    public void setShowCurtain(boolean showCurtain) {
        this.showCurtain = showCurtain;
        invalidate();
    }

    public void setCurtainColor(int curtainColor) {
        this.curtainColor = curtainColor;
        invalidate();
    }

    public void setShowCurtainBorder(boolean showCurtainBorder) {
        this.showCurtainBorder = showCurtainBorder;
        invalidate();
    }

    public void setCurtainBorderColor(int curtainBorderColor) {
        this.curtainBorderColor = curtainBorderColor;
        invalidate();
    }

    /**
     * A unit drawn to the right of the selected item ("h", "min"...).
     */
    public void setIndicatorText(String indicatorText) {
        this.indicatorText = indicatorText;
        requestLayout();
        invalidate();
    }

    public void setIndicatorTextColor(int indicatorTextColor) {
        this.indicatorTextColor = indicatorTextColor;
        invalidate();
    }

    // measuring and drawing

    private int itemHeight() {
        return Math.max(textSize, selectedItemTextSize) + itemHeightSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(Math.max(textSize, selectedItemTextSize));
        float textWidth = 0;
        for (T item : dataList) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        if (indicatorText != null) {
            textWidth += paint.measureText(indicatorText) * 2;
        }
        int width = (int) textWidth + itemWidthSpace * 2 + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * (halfVisibleItemCount * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = itemHeight();
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        if (showCurtain) {
            paint.setColor(curtainColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
        if (showCurtainBorder) {
            paint.setColor(curtainBorderColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        int size = dataList.size();
        if (size == 0) {
            return;
        }
        int shift = Math.round(dragOffset / itemHeight);
        float rest = dragOffset - shift * itemHeight;
        for (int i = -halfVisibleItemCount - 1; i <= halfVisibleItemCount + 1; i++) {
            int index = currentPosition - shift + i;
            if (cyclic) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * itemHeight + rest;
            boolean selected = i == 0;
            paint.setColor(selected ? selectedItemTextColor : textColor);
            paint.setTextSize(selected && zoomInSelectedItem ? selectedItemTextSize : textSize);
            if (textGradual && !selected) {
                float fade = 1f - Math.min(1f, Math.abs(y - centerY) / (itemHeight * (halfVisibleItemCount + 1f)));
                paint.setAlpha((int) (255 * Math.max(0.2f, fade)));
            }
            String text = String.valueOf(dataList.get(index));
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, centerX, y + textBounds.height() / 2f, paint);
            if (selected && indicatorText != null) {
                paint.setColor(indicatorTextColor);
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(indicatorText, centerX + paint.measureText(text) / 2f + itemWidthSpace / 2f,
                        y + textBounds.height() / 2f, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    // touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || dataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragOffset = event.getY() - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragOffset = event.getY() - downY;
                    settle();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Picks the item nearest to where the drag left the wheel (dragging down moves to earlier
     * items) and tells the listener.
     */
    private void settle() {
        dragging = false;
        int size = dataList.size();
        int position = currentPosition - Math.round(dragOffset / itemHeight());
        if (cyclic) {
            position = ((position % size) + size) % size;
        } else {
            position = Math.max(0, Math.min(size - 1, position));
        }
        currentPosition = position;
        dragOffset = 0;
        invalidate();
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelSelected(dataList.get(position), position);
        }
    }
}
