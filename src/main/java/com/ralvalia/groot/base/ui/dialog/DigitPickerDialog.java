/*
 * Lets the user pick one integer from a bottom-anchored scrolling picker dialog. The Builder packs
 * the range or explicit list, the initial value, the unit label and an optional description into
 * the arguments bundle, and onCreate unpacks them. onCreateView configures the DigitPicker and
 * keeps selectedDigit in step with scrolling. The pick listener is set on the built dialog through
 * setPickListener. Confirm dismisses the dialog and reports the last selected value.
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

import java.util.ArrayList;

public class DigitPickerDialog extends BaseDialogFragment {

    /**
     * Used only when dataList is null or empty.
     */
    public int start;
    public int end;
    /**
     * Starts as the Builder's value and is overwritten on every picker selection, so confirm
     * reports either this initial value or the latest scroll.
     */
    public int selectedDigit;
    public String unit;
    public String describe;
    /**
     * Controls whether the description line is shown at all, independent of the description text.
     */
    public boolean visible = false;
    public ArrayList<Integer> dataList;
    public OnPickListener pickListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Same bottom-sheet setup as the other pickers, set before the base call. Outside taps
        // close the dialog.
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
            // Missing keys read as 0, null or false. A dialog built without setRange therefore
            // gets a start and an end of 0.
            this.selectedDigit = bundle.getInt("selectedDigit");
            this.start = bundle.getInt("start");
            this.end = bundle.getInt("end");
            this.unit = bundle.getString("unit");
            this.describe = bundle.getString("describe");
            this.visible = bundle.getBoolean("visible");
            // Null when the Builder had no list, because build omits the key in that case.
            this.dataList = bundle.getIntegerArrayList("dataList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.t, container, false);
        final TextView tvCancel = view.findViewById(R.id.l0);
        final TextView tvConfirm = view.findViewById(R.id.m0);
        final TextView tvDescribe = view.findViewById(R.id.k0);
        tvDescribe.setVisibility(this.visible ? View.VISIBLE : View.GONE);
        // Empty text keeps the layout's default description.
        if (!TextUtils.isEmpty(this.describe)) {
            tvDescribe.setText(this.describe);
        }

        final DigitPicker digitPicker = view.findViewById(R.id.p);
        // An explicit list wins over the range. An empty list falls back to the range, so a list
        // of 5, 10, 15 with a range of 1 to 3 shows 5, 10, 15, while an empty list shows 1 to 3.
        if (dataList != null && !dataList.isEmpty()) {
            digitPicker.setDataList(this.dataList);
        } else {
            digitPicker.setDigitRange(this.start, this.end);
        }
        digitPicker.selectDigit(this.selectedDigit, false);
        // The unit label is passed to the picker as its indicator text, even when null.
        digitPicker.setIndicatorText(this.unit);
        digitPicker.setOnDigitSelectedListener(new DigitPicker.OnDigitSelectedListener() {
            @Override
            public void onDigitSelected(int selectedDigit) {
                // Keeps the field in step with scrolling so that confirm reports the latest value.
                DigitPickerDialog.this.selectedDigit = selectedDigit;
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first, then the optional callback with the tracked value. Cancel skips
                // the callback.
                dismiss();
                if (pickListener != null) {
                    pickListener.onDigitPicked(selectedDigit);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public DigitPickerDialog setPickListener(OnPickListener listener) {
        this.pickListener = listener;
        return this;
    }

    public interface OnPickListener {
        void onDigitPicked(int selectedDigit);
    }

    public static class Builder {
        public int start, end;
        public int selectedDigit;
        public String unit;
        public String describe;
        public boolean visible = false;
        public ArrayList<Integer> dataList;

        /**
         * Every scalar is written, even when unset. The list is written only when non-null, so
         * onCreate sees null otherwise.
         */
        public DigitPickerDialog build() {
            DigitPickerDialog digitPickerDialog = new DigitPickerDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("selectedDigit", this.selectedDigit);
            bundle.putInt("start", this.start);
            bundle.putInt("end", this.end);
            bundle.putString("unit", this.unit);
            bundle.putString("describe", this.describe);
            bundle.putBoolean("visible", this.visible);
            if(this.dataList != null){
                bundle.putIntegerArrayList("dataList", this.dataList);
            }
            digitPickerDialog.setArguments(bundle);
            return digitPickerDialog;
        }

        public Builder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        /**
         * Visibility and text are set together. Passing false hides the line even when text is
         * supplied.
         */
        public Builder setDescribe(boolean visible, String describe) {
            this.visible = visible;
            this.describe = describe;
            return this;
        }

        /**
         * Ignored by the dialog whenever a non-empty data list is also set.
         */
        public Builder setRange(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setDataList(ArrayList<Integer> dataList){
            this.dataList = dataList;
            return this;
        }

        public Builder setSelectedDigit(int selectedDigit) {
            this.selectedDigit = selectedDigit;
            return this;
        }

    }
}
