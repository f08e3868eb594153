/*
 * Places two DigitPicker wheels, inflated from a layout, side by side and treats them as one
 * control. initViews must run right after inflation because it looks the wheels up by id and wires
 * their callbacks, and applyAttributes and every style setter dereference both fields. Each style
 * setter copies one setting to both wheels. A change on either wheel reports the pair of current
 * values to onTimeSelectedListener, reading the other wheel's value from its data list.
 */
package com.ralvalia.groot.base.ui.picker.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ralvalia.groot.base.ui.R;

/**
 * 双滚轮选项(左边和右边各一个滚轮)
 */
public class DoubleDigitPicker extends LinearLayout {

    /**
     * Assigned by initViews from the inflated layout and null until then, which the background
     * overrides guard against.
     */
    public DigitPicker digitPickerLeft;
    public DigitPicker digitPickerRight;
    /**
     * Receives the left and right values together whenever either wheel reports a selection; may
     * be null.
     */
    public OnTimeSelectedListener onTimeSelectedListener;

    public DoubleDigitPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings({"ConstantConditions", "ConstantConditions"})
    public DoubleDigitPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children, so initViews can find the
        // two wheels by id.
        LayoutInflater.from(context).inflate(R.layout.double_digit_picker, this);
        initViews();
        // Must follow initViews, because every setter that applyAttributes calls dereferences both
        // wheels.
        applyAttributes(context, attrs);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        // Without attrs no setter runs and the wheels keep whatever style they already have.
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DoubleDigitPicker);

        // Sizes default to dimension resources; the two spacing values fall back through
        // getDimensionPixelOffset, which truncates, while the text sizes use
        // getDimensionPixelSize, which rounds.
        int textSize = a.getDimensionPixelSize(R.styleable.DoubleDigitPicker_textSize, getResources().getDimensionPixelSize(R.dimen.picker_item_text_size));
        // Colour defaults are black for normal and selected text, transparent for the curtain and
        // gray for its border; the curtain and its border start hidden.
        int textColor = a.getColor(R.styleable.DoubleDigitPicker_textColor, Color.BLACK);
        boolean textGradual = a.getBoolean(R.styleable.DoubleDigitPicker_textGradual, true);
        boolean cyclic = a.getBoolean(R.styleable.DoubleDigitPicker_cyclic, false);
        // The default of 2 shows 2 x 2 + 1 = 5 rows per wheel.
        int halfVisibleItemCount = a.getInteger(R.styleable.DoubleDigitPicker_halfVisibleItemCount, 2);
        int selectedItemTextColor = a.getColor(R.styleable.DoubleDigitPicker_selectedItemTextColor, Color.BLACK);
        int selectedItemTextSize = a.getDimensionPixelSize(R.styleable.DoubleDigitPicker_selectedItemTextSize, getResources().getDimensionPixelSize(R.dimen.picker_selected_item_text_size));
        int itemWidthSpace = a.getDimensionPixelSize(R.styleable.DoubleDigitPicker_itemWidthSpace, getResources().getDimensionPixelOffset(R.dimen.picker_item_width_space));
        int itemHeightSpace = a.getDimensionPixelSize(R.styleable.DoubleDigitPicker_itemHeightSpace, getResources().getDimensionPixelOffset(R.dimen.picker_item_height_space));
        boolean zoomInSelectedItem = a.getBoolean(R.styleable.DoubleDigitPicker_zoomInSelectedItem, true);
        boolean showCurtain = a.getBoolean(R.styleable.DoubleDigitPicker_showCurtain, false);
        int curtainColor = a.getColor(R.styleable.DoubleDigitPicker_curtainColor, Color.TRANSPARENT);
        boolean showCurtainBorder = a.getBoolean(R.styleable.DoubleDigitPicker_showCurtainBorder, false);
        int curtainBorderColor = a.getColor(R.styleable.DoubleDigitPicker_curtainBorderColor, Color.GRAY);
        // Every value is read before recycle and applied afterwards, so the TypedArray is not
        // touched once it is returned.
        a.recycle();

        // Each call below forwards the same value to both wheels, so the two wheels share one
        // style.
        setTextSize(textSize);
        setTextColor(textColor);
        setTextGradual(textGradual);
        setCyclic(cyclic);
        setHalfVisibleItemCount(halfVisibleItemCount);
        setSelectedItemTextColor(selectedItemTextColor);
        setSelectedItemTextSize(selectedItemTextSize);
        setItemWidthSpace(itemWidthSpace);
        setItemHeightSpace(itemHeightSpace);
        setZoomInSelectedItem(zoomInSelectedItem);
        setShowCurtain(showCurtain);
        setCurtainColor(curtainColor);
        setShowCurtainBorder(showCurtainBorder);
        setCurtainBorderColor(curtainBorderColor);
    }

    public final void initViews() {
        digitPickerLeft = findViewById(R.id.digit_picker_left);
        digitPickerRight = findViewById(R.id.digit_picker_right);
        // The left wheel reports its new digit and reads the right one from the other wheel's
        // list, so the listener gets a full pair.
        digitPickerLeft.setOnDigitSelectedListener(new DigitPicker.OnDigitSelectedListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onDigitSelected(int digit) {
                if (onTimeSelectedListener != null) {
                    onTimeSelectedListener.onTimeSelected(digit, getDigitRightValue());
                }
            }
        });
        // Mirror of the left callback: the new right digit is paired with the left wheel's current
        // value.
        digitPickerRight.setOnDigitSelectedListener(new DigitPicker.OnDigitSelectedListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onDigitSelected(int digit) {
                if (onTimeSelectedListener != null) {
                    onTimeSelectedListener.onTimeSelected(getDigitLeftValue(), digit);
                }
            }
        });
    }

    /**
     * 当前选择的数字
     */
    public int getDigitLeftValue() {
        // Looks up the data list at the current position; an empty list, as with a start above the
        // end, makes List.get throw IndexOutOfBoundsException.
        return digitPickerLeft.getDataList().get(digitPickerLeft.getCurrentPosition());
    }

    public DigitPicker getDigitPickerLeft() {
        return digitPickerLeft;
    }

    public DigitPicker getDigitPickerRight() {
        return digitPickerRight;
    }

    /**
     * 当前选择的数字
     *
     * @return 右侧滚轮当前选择的数字
     */
    public int getDigitRightValue() {
        // Same lookup as the left value, with the same need for a non-empty list.
        return digitPickerRight.getDataList().get(digitPickerRight.getCurrentPosition());
    }

    @Override
    public void setBackgroundColor(int color) {
        // The View constructor can reach the background setters when a background attribute is
        // set, before initViews assigns the wheels, hence the null checks here and in the two
        // overrides below.
        super.setBackgroundColor(color);
        if (digitPickerLeft != null) {
            digitPickerLeft.setBackgroundColor(color);
        }
        if (digitPickerRight != null) {
            digitPickerRight.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Passes the same Drawable instance to the container and both wheels.
        super.setBackgroundDrawable(background);
        if (digitPickerLeft != null) {
            digitPickerLeft.setBackgroundDrawable(background);
        }
        if (digitPickerRight != null) {
            digitPickerRight.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (digitPickerLeft != null) {
            digitPickerLeft.setBackgroundResource(resId);
        }
        if (digitPickerRight != null) {
            digitPickerRight.setBackgroundResource(resId);
        }
    }

    /**
     * 设置幕布边框颜色
     *
     * @param color 颜色值
     */
    public void setCurtainBorderColor(int color) {
        // Unlike the background overrides, this setter and the ones after it have no null check,
        // so they need initViews to have run.
        digitPickerLeft.setCurtainBorderColor(color);
        digitPickerRight.setCurtainBorderColor(color);
    }

    /**
     * 设置幕布颜色
     *
     * @param color 颜色值
     */
    public void setCurtainColor(int color) {
        digitPickerLeft.setCurtainColor(color);
        digitPickerRight.setCurtainColor(color);
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic 是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        digitPickerLeft.setCyclic(cyclic);
        digitPickerRight.setCyclic(cyclic);
    }

    /**
     * 设置显示条目的半数 总数为<code>halfVisibleItemCount x 2 + 1</code>
     *
     * @param halfVisibleItemCount 显示条目的半数
     */
    @SuppressWarnings("unused")
    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        digitPickerLeft.setHalfVisibleItemCount(halfVisibleItemCount);
        digitPickerRight.setHalfVisibleItemCount(halfVisibleItemCount);
    }

    /**
     * 设置指示器文本的颜色
     *
     * @param color 文本的颜色
     */
    public void setIndicatorTextColor(int color) {
        digitPickerLeft.setIndicatorTextColor(color);
        digitPickerRight.setIndicatorTextColor(color);
    }

    /**
     * 设置指示器文本的尺寸
     *
     * @param size 文本的尺寸
     */
    public void setIndicatorTextSize(int size) {
        digitPickerLeft.setTextSize(size);
        digitPickerRight.setTextSize(size);
    }

    /**
     * 设置条目高度的加量，即{@code height = fontHeight + itemHeightSpace}
     *
     * @param itemHeightSpace 条目高度的加量
     */
    public void setItemHeightSpace(int itemHeightSpace) {
        // With itemHeightSpace 20 and a font height of 40, each row is 60 high by the formula
        // above.
        digitPickerLeft.setItemHeightSpace(itemHeightSpace);
        digitPickerRight.setItemHeightSpace(itemHeightSpace);
    }

    /**
     * 设置条目宽度的加量，即{@code width = fontWidth + itemWidthSpace}
     *
     * @param itemWidthSpace 条目宽度的加量
     */
    @SuppressWarnings("unused")
    public void setItemWidthSpace(int itemWidthSpace) {
        digitPickerLeft.setItemWidthSpace(itemWidthSpace);
        digitPickerRight.setItemWidthSpace(itemWidthSpace);
    }

    /**
     * 设置时间改变回调
     *
     * @param onTimeSelectedListener onTimeSelectedListener
     */
    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        // Replaces any earlier listener; passing null silences both wheel callbacks, since each
        // checks for null.
        this.onTimeSelectedListener = onTimeSelectedListener;
    }

    /**
     * 设置当前选中项的文字颜色
     *
     * @param color 颜色值
     */
    public void setSelectedItemTextColor(int color) {
        digitPickerLeft.setSelectedItemTextColor(color);
        digitPickerRight.setSelectedItemTextColor(color);
    }

    /**
     * 设置当前选中项的文字尺寸
     *
     * @param size 尺寸
     */
    public void setSelectedItemTextSize(int size) {
        digitPickerLeft.setSelectedItemTextSize(size);
        digitPickerRight.setSelectedItemTextSize(size);
    }

    /**
     * 设置幕布是否显示
     *
     * @param showCurtain 是否显示幕布颜色
     */
    @SuppressWarnings("unused")
    public void setShowCurtain(boolean showCurtain) {
        digitPickerLeft.setShowCurtain(showCurtain);
        digitPickerRight.setShowCurtain(showCurtain);
    }

    /**
     * 设置幕布边框是否显示
     *
     * @param showCurtainBorder 是否显示
     */
    public void setShowCurtainBorder(boolean showCurtainBorder) {
        digitPickerLeft.setShowCurtainBorder(showCurtainBorder);
        digitPickerRight.setShowCurtainBorder(showCurtainBorder);
    }

    /**
     * 设置文字的颜色
     *
     * @param textColor 文字颜色
     */
    public void setTextColor(int textColor) {
        digitPickerLeft.setTextColor(textColor);
        digitPickerRight.setTextColor(textColor);
    }

    /**
     * 设置是否渐变
     *
     * @param isTextGradual 更改透明度
     */
    public void setTextGradual(boolean isTextGradual) {
        digitPickerLeft.setTextGradual(isTextGradual);
        digitPickerRight.setTextGradual(isTextGradual);
    }

    /**
     * 设置未选中项的文字尺寸
     *
     * @param textSize 尺寸
     */
    public void setTextSize(int textSize) {
        // Sets the unselected size only; the selected row uses setSelectedItemTextSize, which
        // applyAttributes defaults to a separate dimension.
        digitPickerLeft.setTextSize(textSize);
        digitPickerRight.setTextSize(textSize);
    }


    /**
     * 设置是否拉大当前项
     *
     * @param isZoomInSelectedItem isZoomInSelectedItem
     */
    public void setZoomInSelectedItem(boolean isZoomInSelectedItem) {
        digitPickerLeft.setZoomInSelectedItem(isZoomInSelectedItem);
        digitPickerRight.setZoomInSelectedItem(isZoomInSelectedItem);
    }

    /**
     * Fired from either wheel's callback with the left digit first and the right digit second.
     */
    public interface OnTimeSelectedListener {
        /**
         * 时间改变回调
         *
         * @param digitLeft  digitLeft
         * @param digitRight digitRight
         */
        void onTimeSelected(int digitLeft, int digitRight);
    }

}
