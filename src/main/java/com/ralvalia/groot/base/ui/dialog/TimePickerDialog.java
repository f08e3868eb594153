/*
 * Shows a time picker in a dialog anchored to the bottom of the screen and reports the chosen hour
 * and minute. Callers chain setTimes and setListener before showing it. onCreateView applies the
 * preset pair and wires the cancel and confirm buttons. Confirm dismisses and then passes the
 * picker's current hour and minute to the listener, while cancel only dismisses.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.picker.time.TimePicker;

public class TimePickerDialog extends BaseDialogFragment {
    /**
     * Preset laid out as {hour, minute}; null or any length other than two leaves the picker's own
     * initial time.
     */
    public int[] times;
    public OnTimePickListener listener;

    public TimePickerDialog() {
    }

    public TimePickerDialog(Context context) {
    }

    /**
     * Returns this so the call can be chained with setListener.
     */
    public TimePickerDialog setTimes(int[] times) {
        this.times = times;
        return this;
    }

    public TimePickerDialog setListener(OnTimePickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Full width and content height, with a tap outside closing the dialog.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.d);
        setGravity(Gravity.BOTTOM);
        setCancelOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v, container, false);
        TextView cancel = view.findViewById(R.id.l0);
        TextView confirm = view.findViewById(R.id.m0);
        TimePicker timePicker = view.findViewById(R.id.j0);
        // For example {9, 30} presets the picker to hour 9, minute 30, while a one-element array
        // is ignored.
        if (times != null && times.length == 2) {
            timePicker.setTime(times[0], times[1], false);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional; without it confirm just closes the dialog.
                if (listener != null) {
                    listener.onTimePick(timePicker.getHour(), timePicker.getMinute());
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface OnTimePickListener {
        void onTimePick(int hour, int minute);
    }
}
