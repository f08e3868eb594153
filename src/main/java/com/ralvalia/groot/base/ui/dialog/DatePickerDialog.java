/*
 * Lets the user pick a date from a bottom-anchored, full-width dialog. The initial date is today,
 * taken from a Calendar captured when the dialog is constructed. Callers chain setDate, setHint
 * and setDatePickListener before the view is created, because onCreateView reads those fields
 * once. Confirm dismisses the dialog and reports the picker's current year, month and day.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.picker.date.DatePicker;
import com.ralvalia.groot.lib.common.util.LocaleUtil;

import java.util.Calendar;

public class DatePickerDialog extends BaseDialogFragment {

    public OnDatePickListener listener;
    public int year, month, day;
    public String hintText;
    public boolean hintVisible;
    /**
     * Created once with the dialog and never advanced, so "today" and the maximum selectable date
     * are fixed at construction time.
     */
    public Calendar calendar = Calendar.getInstance(LocaleUtil.getDefault());

    /**
     * Calendar.MONTH is zero-based, so one is added: January reads as 0 and is stored as 1.
     * setDate takes the same one-based month.
     */
    public DatePickerDialog() {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Full width, content height, slide-in style and bottom gravity, all set before the base
        // call. Outside taps close the dialog.
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.d);
        setGravity(Gravity.BOTTOM);
        setCancelOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.s, container, false);
        final TextView tvCancel = view.findViewById(R.id.l0);
        final TextView tvConfirm = view.findViewById(R.id.m0);


        final TextView tvHint = view.findViewById(R.id.k0);
        final DatePicker datePicker = view.findViewById(R.id.t);

        int currentYear = this.calendar.get(Calendar.YEAR);
        // Dates after the moment the dialog was constructed cannot be selected.
        datePicker.setMaxDate(calendar.getTimeInMillis());
        // selectable years: the last 100 years up to the current one
        datePicker.setYearRange(currentYear - 100, currentYear);
        // Uses today unless setDate ran before this point. A later setDate call does not update an
        // already built picker.
        datePicker.setSelectedDate(this.year, this.month, this.day);

        // Visibility depends only on hintVisible. The text is replaced only when it is non-empty.
        tvHint.setVisibility(hintVisible ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(hintText)) {
            tvHint.setText(hintText);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without a callback.
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Values are read from the picker at click time rather than from the year,
                    // month and day fields.
                    listener.onDatePicked(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay());
                }
            }
        });

        return view;
    }

    public DatePickerDialog setHint(boolean enable, String hint) {
        this.hintVisible = enable;
        this.hintText = hint;
        return this;
    }

    public DatePickerDialog setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public DatePickerDialog setDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnDatePickListener {
        void onDatePicked(int year, int month, int day);
    }
}
