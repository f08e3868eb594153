/*
 * Shows the integers from startDigit to endDigit inclusive on a WheelPicker wheel. The constructor
 * reads the range from XML, builds the list, moves the wheel to selectedDigit and installs a
 * callback that stores each wheel selection and passes it to onDigitSelectedListener. Each range
 * setter rebuilds the list through updateDataList, then selects the old value clamped to the new
 * bound.
 */
package com.ralvalia.groot.base.ui.picker.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.picker.base.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选项
 */
public class DigitPicker extends WheelPicker<Integer> {
    public int startDigit;
    public int endDigit;
    /**
     * Assigned only by the wheel callback below; selectDigit moves the wheel without writing this
     * field.
     */
    public int selectedDigit;
    public OnDigitSelectedListener onDigitSelectedListener;

    public DigitPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("ConstantConditions")
    public DigitPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With null attrs both bounds keep 0, so the list is just [0]; when attrs lack these
        // values the range is 0..100, which is 101 entries.
        initAttributes(context, attrs);
        updateDataList();
        selectDigit(selectedDigit, false);
        setOnWheelChangeListener(new OnWheelChangeListener<Integer>() {
            @Override
            public void onWheelSelected(Integer data, int position) {
                selectedDigit = data;
                if (onDigitSelectedListener != null) {
                    onDigitSelectedListener.onDigitSelected(data);
                }
            }
        });
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DigitPicker);
        startDigit = typedArray.getInteger(R.styleable.DigitPicker_startDigit, 0);
        endDigit = typedArray.getInteger(R.styleable.DigitPicker_endDigit, 100);
        typedArray.getString(R.styleable.DigitPicker_indicatorText);
        typedArray.recycle();
    }

    public int getSelectedDigit() {
        return selectedDigit;
    }

    public void setEndDigit(int endDigit) {
        this.endDigit = endDigit;
        updateDataList();
        // Clamps down: selectedDigit 80 with a new end of 50 selects 50.
        selectDigit(selectedDigit > endDigit ? this.endDigit : selectedDigit, false);
    }

    public void setOnDigitSelectedListener(OnDigitSelectedListener onDigitSelectedListener) {
        this.onDigitSelectedListener = onDigitSelectedListener;
    }

    public void setSelectedDigit(int selectedDigit) {
        selectDigit(selectedDigit, true);
    }

    public void setStartDigit(int startDigit) {
        this.startDigit = startDigit;
        updateDataList();
        // Clamps up: selectedDigit 5 with a new start of 10 selects 10.
        selectDigit(startDigit > selectedDigit ? startDigit : selectedDigit, false);
    }

    public void setDigitRange(int startDigit, int endDigit) {
        // Start is set before end, and each setter rebuilds the list; if startDigit exceeds
        // endDigit the list comes out empty and no value can be selected.
        setStartDigit(startDigit);
        setEndDigit(endDigit);
    }

    /**
     * 选中一个值
     *
     * @param value         value
     * @param smoothScroll  smoothScroll
     * @see #selectedDigit
     */
    public void selectDigit(int value, boolean smoothScroll) {
        List<Integer> dataList = getDataList();
        if (dataList == null) {
            return;
        }

        // A value outside the range gives -1, so the call returns without moving the wheel.
        int positionIndex = dataList.indexOf(value);
        if (positionIndex <= -1 || positionIndex >= dataList.size()) {
            return;
        }

        setCurrentPosition(positionIndex, smoothScroll);
    }

    public final void updateDataList() {
        List<Integer> data = new ArrayList<>();
        // Inclusive bounds: 3..6 yields [3, 4, 5, 6].
        for (int i = startDigit; i <= endDigit; i++) {
            data.add(i);
        }
        setDataList(data);
    }

    public interface OnDigitSelectedListener {
        /**
         * DigitPicker Listener
         *
         * @param digit digit
         */
        void onDigitSelected(int digit);
    }
}
