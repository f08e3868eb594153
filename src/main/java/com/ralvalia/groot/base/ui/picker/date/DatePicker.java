package com.ralvalia.groot.base.ui.picker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ralvalia.groot.base.ui.picker.base.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month (1-12) and day wheels. The day wheel follows the chosen month's length, and no
 * date after the max date can be chosen. The listener is told the date after the user moves a
 * wheel.
 */
public class DatePicker extends LinearLayout {

    public final WheelPicker<Integer> yearPicker;
    public final WheelPicker<Integer> monthPicker;
    public final WheelPicker<Integer> dayPicker;
    public OnDateSelectedListener onDateSelectedListener;

    private int startYear = 1900;
    private int endYear = 2100;
    private long maxDate = Long.MAX_VALUE;
    private int year;
    private int month;
    private int day;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = new WheelPicker<>(context, null, 0);
        monthPicker = new WheelPicker<>(context, null, 0);
        dayPicker = new WheelPicker<>(context, null, 0);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(yearPicker, params);
        addView(monthPicker, new LayoutParams(params));
        addView(dayPicker, new LayoutParams(params));
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
        refreshWheels();
        yearPicker.setOnWheelChangeListener((data, position) -> onWheel(data, month, day));
        monthPicker.setOnWheelChangeListener((data, position) -> onWheel(year, data, day));
        dayPicker.setOnWheelChangeListener((data, position) -> onWheel(year, month, data));
    }

    private void onWheel(int year, int month, int day) {
        setSelectedDate(year, month, day);
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(this.year, this.month, this.day);
        }
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Rebuilds the wheels for the current year and month, keeping the date within the range and
     * the max date.
     */
    private void refreshWheels() {
        boolean capped = maxDate != Long.MAX_VALUE;
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(maxDate);
        int maxYear = max.get(Calendar.YEAR);
        int maxMonth = max.get(Calendar.MONTH) + 1;
        int lastYear = capped ? Math.min(endYear, maxYear) : endYear;
        year = Math.max(startYear, Math.min(lastYear, year));
        int lastMonth = capped && year == maxYear ? maxMonth : 12;
        month = Math.max(1, Math.min(lastMonth, month));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (capped && year == maxYear && month == maxMonth) {
            lastDay = Math.min(lastDay, max.get(Calendar.DAY_OF_MONTH));
        }
        day = Math.max(1, Math.min(lastDay, day));
        yearPicker.setDataList(range(startYear, lastYear));
        monthPicker.setDataList(range(1, lastMonth));
        dayPicker.setDataList(range(1, lastDay));
        yearPicker.setCurrentPosition(year - startYear);
        monthPicker.setCurrentPosition(month - 1);
        dayPicker.setCurrentPosition(day - 1);
    }

    public void setYearRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
        refreshWheels();
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        refreshWheels();
    }

    /**
     * Moves the wheels to the date (month 1-12); the listener is not told.
     */
    public void setDate(int year, int month, int day, boolean smoothScroll) {
        setSelectedDate(year, month, day);
    }

    public void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        refreshWheels();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setTextColor(int color) {
        yearPicker.setTextColor(color);
        monthPicker.setTextColor(color);
        dayPicker.setTextColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        yearPicker.setSelectedItemTextColor(color);
        monthPicker.setSelectedItemTextColor(color);
        dayPicker.setSelectedItemTextColor(color);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
