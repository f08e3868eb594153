/*
 * Lays two equal-width wheels side by side and fills them with zero-padded strings starting at
 * "00", so a wheel's position index is the hour or minute value itself. Any wheel movement goes
 * through onTimeChanged, which reads both current positions and passes them to the listener if one
 * is set, while setTime moves the wheels from code instead.
 */
package com.ralvalia.groot.base.ui.picker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ralvalia.groot.base.ui.picker.base.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * An hour wheel (0-23) and a minute wheel (0-59), both cyclic. The listener is told the time
 * after the user moves either wheel.
 */
public class TimePicker extends LinearLayout {

    public final WheelPicker<String> hourPicker;
    public final WheelPicker<String> minutePicker;
    public OnTimeSelectedListener onTimeSelectedListener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The wheels are built without this view's attributes, so XML attributes set on the
        // TimePicker never reach them.
        hourPicker = new WheelPicker<>(context, null, 0);
        minutePicker = new WheelPicker<>(context, null, 0);
        hourPicker.setDataList(numbers(24));
        minutePicker.setDataList(numbers(60));
        hourPicker.setCyclic(true);
        minutePicker.setCyclic(true);
        // Zero width with weight 1 on both children splits the row evenly, and the copy gives the
        // minute wheel its own params object.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(hourPicker, params);
        addView(minutePicker, new LayoutParams(params));
        hourPicker.setOnWheelChangeListener((data, position) -> onTimeChanged());
        minutePicker.setOnWheelChangeListener((data, position) -> onTimeChanged());
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Locale.ROOT keeps ASCII digits whatever the device locale, so 7 becomes "07".
            list.add(String.format(java.util.Locale.ROOT, "%02d", i));
        }
        return list;
    }

    private void onTimeChanged() {
        if (onTimeSelectedListener != null) {
            // Moving either wheel reports both values: hour wheel at position 9 and minute wheel
            // at 5 gives (9, 5).
            onTimeSelectedListener.onTimeSelected(getHour(), getMinute());
        }
    }

    public int getHour() {
        return hourPicker.getCurrentPosition();
    }

    public int getMinute() {
        return minutePicker.getCurrentPosition();
    }

    /**
     * Moves both wheels; the listener is not told.
     */
    public void setTime(int hour, int minute, boolean smoothScroll) {
        hourPicker.setCurrentPosition(hour, smoothScroll);
        minutePicker.setCurrentPosition(minute, smoothScroll);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.onTimeSelectedListener = listener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(int hour, int minute);
    }
}
