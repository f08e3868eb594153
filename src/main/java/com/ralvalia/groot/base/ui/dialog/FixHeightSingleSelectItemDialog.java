/*
 * Presents a list of strings on a scrolling wheel anchored to the bottom of the screen, with
 * cancel and confirm buttons, and reports the picked index to an OnSelectListener. The caller
 * passes the height and items through the constructor and may set the starting index, cyclic
 * scrolling and listener before the view is built. onCreateView copies these into the picker.
 * onActivityCreated sets full width, bottom gravity and an animation style, and onResume later
 * sets the final window height.
 */
package com.ralvalia.groot.base.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.widgets.StringPicker;
import com.ralvalia.groot.lib.common.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with a StringPicker wheel. Its window height is fixed to heightDp in dp.
 */
public class FixHeightSingleSelectItemDialog extends BaseDialogFragment {

    public final List<String> items;

    public OnSelectListener listener;

    public int selectedIndex = 0;

    public boolean cyclic = false;

    public final int heightDp;

    /**
     * The fragment framework uses this no-argument constructor when it recreates the dialog; it
     * gives height 0 and an empty list.
     */
    public FixHeightSingleSelectItemDialog() {
        this(0, new ArrayList<String>());
    }

    public FixHeightSingleSelectItemDialog(int height, List<String> strings) {
        heightDp = height;
        // The list is kept by reference, not copied, so changes the caller makes before
        // onCreateView shows up in the picker.
        items = strings;
    }

    /**
     * Read only in onCreateView, so a call made after the view is built does not move the wheel.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Like selectedIndex, read only when the view is created.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(StringPicker stringPicker, View v) {
        if (listener != null) {
            // The index comes from the wheel's position at click time, not from selectedIndex, so
            // it reflects any scrolling the user did. The listener runs before dismiss().
            listener.onSelect(stringPicker.getCurrentPosition());
        }
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.d);
        setGravity(Gravity.BOTTOM);
        // Set before calling super so the base class sees these window settings when its
        // onActivityCreated runs.
        setCancelOnTouchOutside(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.e, container, false);
        final StringPicker stringPicker = root.findViewById(R.id.e0);
        TextView cancel = root.findViewById(R.id.l0);
        TextView confirm = root.findViewById(R.id.m0);

        cancel.setOnClickListener(v -> FixHeightSingleSelectItemDialog.this.onCancelClick(v));
        confirm.setOnClickListener(v -> FixHeightSingleSelectItemDialog.this.onConfirmClick(stringPicker, v));

        stringPicker.setDataList(items);
        stringPicker.setCurrentPosition(selectedIndex);
        stringPicker.setCyclic(cyclic);
        return root;
    }

    /**
     * Replaces the WRAP_CONTENT height from onActivityCreated with heightDp converted to pixels,
     * e.g. 300 dp becomes 900 px at density 3.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Clears the window's default background, so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(requireContext(), heightDp));

    }

    public interface OnSelectListener {
        /**
         * which is a zero-based position in items.
         */
        void onSelect(int which);
    }
}
