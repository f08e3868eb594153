/*
 * Lets the user pick two integers side by side, left and right, from a bottom-anchored dialog.
 * Each column has its own range or explicit list, initial value and unit label. The Builder writes
 * these into the arguments bundle under paired "Left" and "Right" keys, and onCreate reads them
 * back. onCreateView configures the two DigitPicker columns of a DoubleDigitPicker and tracks both
 * selections through one combined listener. Confirm dismisses the dialog and reports both values
 * to the listener set with setPickListener.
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
import com.ralvalia.groot.base.ui.picker.common.DigitPicker;
import com.ralvalia.groot.base.ui.picker.common.DoubleDigitPicker;

import java.util.ArrayList;

public class DoubleDigitPickerDialog extends BaseDialogFragment {

    /**
     * Left column settings. The range applies only when dataListLeft is null or empty.
     */
    public int startLeft;
    public int endLeft;
    public int selectedLeft;
    public ArrayList<Integer> dataListLeft;
    public String unitLeft;

    /**
     * Right column settings, following the same range-versus-list rule as the left.
     */
    public int startRight;
    public int endRight;
    public int selectedRight;
    public ArrayList<Integer> dataListRight;
    public String unitRight;

    public String describe;
    public boolean visible = false;
    /**
     * Set on the built dialog through setPickListener, because the Builder does not carry it.
     */
    public OnPickListener pickListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Same bottom-sheet setup as the single picker, set before the base call.
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.d);
        setGravity(Gravity.BOTTOM);
        setCancelOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Key names must match those written in Builder.build. Missing keys read as 0, null or
            // false.
            this.selectedLeft = bundle.getInt("selectedDigitLeft");
            this.startLeft = bundle.getInt("startLeft");
            this.endLeft = bundle.getInt("endLeft");
            this.unitLeft = bundle.getString("unitLeft");
            // Null when the Builder had no left list.
            this.dataListLeft = bundle.getIntegerArrayList("dataListLeft");

            this.selectedRight = bundle.getInt("selectedDigitRight");
            this.startRight = bundle.getInt("startRight");
            this.endRight = bundle.getInt("endRight");
            this.unitRight = bundle.getString("unitRight");
            this.dataListRight = bundle.getIntegerArrayList("dataListRight");

            this.describe = bundle.getString("describe");
            this.visible = bundle.getBoolean("visible");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.u, container, false);
        final TextView tvCancel = view.findViewById(R.id.l0);
        final TextView tvConfirm = view.findViewById(R.id.m0);
        final TextView tvDescribe = view.findViewById(R.id.k0);
        // The description line is shown only when visible is true. Its text changes only when
        // non-empty.
        tvDescribe.setVisibility(this.visible ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(this.describe)) {
            tvDescribe.setText(this.describe);
        }

        // The composite view exposes its two columns, and each is configured independently below.
        final DoubleDigitPicker digitPicker = view.findViewById(R.id.p);
        final DigitPicker leftDigitPicker = digitPicker.getDigitPickerLeft();
        // A non-empty list overrides the left range. An empty or missing list falls back to
        // startLeft and endLeft.
        if (dataListLeft != null && !dataListLeft.isEmpty()) {
            leftDigitPicker.setDataList(this.dataListLeft);
        } else {
            leftDigitPicker.setDigitRange(this.startLeft, this.endLeft);
        }
        // This is the value reported on confirm if the user never scrolls the left column.
        leftDigitPicker.selectDigit(this.selectedLeft, false);
        leftDigitPicker.setIndicatorText(this.unitLeft);

        final DigitPicker rightDigitPicker = digitPicker.getDigitPickerRight();
        // The same fallback applies to the right column, on its own data.
        if (dataListRight != null && !dataListRight.isEmpty()) {
            rightDigitPicker.setDataList(this.dataListRight);
        } else {
            rightDigitPicker.setDigitRange(this.startRight, this.endRight);
        }
        rightDigitPicker.selectDigit(this.selectedRight, false);
        rightDigitPicker.setIndicatorText(this.unitRight);

        // One listener updates both fields. Its hour and minute parameters map to the left and
        // right values.
        digitPicker.setOnTimeSelectedListener(new DoubleDigitPicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int hour, int minute) {
                DoubleDigitPickerDialog.this.selectedLeft = hour;
                DoubleDigitPickerDialog.this.selectedRight = minute;
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without reporting anything.
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first, then the optional callback with both tracked values.
                dismiss();
                if (pickListener != null) {
                    pickListener.onDoubleDigitPicked(selectedLeft, selectedRight);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public DoubleDigitPickerDialog setPickListener(OnPickListener listener) {
        this.pickListener = listener;
        return this;
    }

    public interface OnPickListener {
        void onDoubleDigitPicked(int selectedLeft, int selectedRight);
    }

    /**
     * Builder fields mirror the dialog's left and right settings. The data lists are assigned
     * through the public fields, since no setter covers them.
     */
    public static class Builder {

        public int startRight, endRight;
        public int selectedRight;
        public String unitRight;
        public ArrayList<Integer> dataListRight;

        public int startLeft, endLeft;
        public int selectedLeft;
        public String unitLeft;
        public ArrayList<Integer> dataListLeft;

        public String describe;
        public boolean visible = false;

        /**
         * Scalars are always written, even at their defaults of 0 or null. Each list is written
         * only when non-null, so onCreate reads null for an absent list.
         */
        public DoubleDigitPickerDialog build() {
            DoubleDigitPickerDialog digitPickerDialog = new DoubleDigitPickerDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("selectedDigitLeft", this.selectedLeft);
            bundle.putInt("startLeft", this.startLeft);
            bundle.putInt("endLeft", this.endLeft);
            bundle.putString("unitLeft", this.unitLeft);

            bundle.putInt("selectedDigitRight", this.selectedRight);
            bundle.putInt("startRight", this.startRight);
            bundle.putInt("endRight", this.endRight);
            bundle.putString("unitRight", this.unitRight);

            bundle.putString("describe", this.describe);
            bundle.putBoolean("visible", this.visible);
            if (dataListLeft != null) {
                bundle.putIntegerArrayList("dataListLeft", this.dataListLeft);
            }
            if (dataListRight != null) {
                bundle.putIntegerArrayList("dataListRight", this.dataListRight);
            }
            digitPickerDialog.setArguments(bundle);
            return digitPickerDialog;
        }

        /**
         * Passing false hides the description line even when text is given.
         */
        public Builder setDescribe(boolean visible, String describe) {
            this.visible = visible;
            this.describe = describe;
            return this;
        }

        /**
         * Used only if dataListLeft is null or empty when the view is built.
         */
        public Builder setRangeLeft(int start, int end) {
            this.startLeft = start;
            this.endLeft = end;
            return this;
        }

        /**
         * Used only if dataListRight is null or empty when the view is built.
         */
        public Builder setRangeRight(int startRight, int endRight) {
            this.startRight = startRight;
            this.endRight = endRight;
            return this;
        }

        public Builder setUnitLeft(String unit) {
            this.unitLeft = unit;
            return this;
        }

        public Builder setUnitRight(String unitRight) {
            this.unitRight = unitRight;
            return this;
        }

        /**
         * Initial left selection, applied after the left column's values are installed.
         */
        public Builder setSelectedLeft(int selectedLeft) {
            this.selectedLeft = selectedLeft;
            return this;
        }

        public Builder setSelectedRight(int selectedRight) {
            this.selectedRight = selectedRight;
            return this;
        }

    }
}
