/*
 * Bottom-anchored dialog that lets the user choose between two gender options and reports the
 * choice through OnGenderPickListener. Callers configure it with the chainable setters (title,
 * preselected gender, listener) before it shows. onCreateView reads those fields, wires the
 * buttons and marks the current choice. Tapping an option only updates selectedGender and the
 * selected state; the value reaches the listener only when confirm is tapped.
 */
package com.ralvalia.groot.user.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.dialog.BaseDialogFragment;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;

public class GenderPickerDialog extends BaseDialogFragment {
  public String title;
  public boolean showTitle = false;
  /**
   * A value of 0 selects maleOption and 1 selects femaleOption; because an int field defaults to
   * 0, confirming without any pick reports 0.
   */
  public int selectedGender;

  public OnGenderPickListener listener;

  public RyTextView maleOption;
  public RyTextView femaleOption;

  public GenderPickerDialog setTitleOptions(boolean showTitle, String title) {
    this.showTitle = showTitle;
    this.title = title;
    return this;
  }

  public GenderPickerDialog selectGender(int gender) {
    this.selectedGender = gender;
    return this;
  }

  public GenderPickerDialog setOnGenderPickListener(
      OnGenderPickListener listener) {
    this.listener = listener;
    return this;
  }

  public interface OnGenderPickListener {
    void onGenderPicked(int gender);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The values -1 and -2 equal the platform's MATCH_PARENT and WRAP_CONTENT constants.
    setSize(-1, -2);
    setAnimationStyle(R.style.a);
    setGravity(Gravity.BOTTOM);
    setCancelOnTouchOutside(true);
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater
        .inflate(R.layout.u0, container, false);
    TextView cancel = view.findViewById(R.id.a4);
    TextView confirm = view.findViewById(R.id.c4);
    // This local TextView named title shadows the title field, so the caption string is read as
    // this.title below.
    TextView title = view.findViewById(R.id.Z3);

    maleOption = view.findViewById(R.id.i4);
    femaleOption = view.findViewById(R.id.s4);

    title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    // A null or empty caption leaves the layout's own text in place.
    if (!TextUtils.isEmpty(this.title)) {
      title.setText(this.title);
    }

    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        GenderPickerDialog.this.dismiss();
      }
    });

    confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dialog is dismissed before the listener runs; with no listener set, the pick is
        // dropped.
        GenderPickerDialog.this.dismiss();
        if(GenderPickerDialog.this.listener != null) {
          GenderPickerDialog.this.listener.onGenderPicked(selectedGender);
        }
      }
    });

    maleOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedGender = 0;
        updateSelection();
      }
    });

    femaleOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedGender = 1;
        updateSelection();
      }
    });

    updateSelection();
    return view;
  }

  /**
   * Must run only after onCreateView has assigned both option views; a value other than 0 or 1
   * changes neither view's selected state.
   */
  public final void updateSelection() {
    if(selectedGender == 0) {
      maleOption.setSelected(true);
      femaleOption.setSelected(false);
    } else if(selectedGender == 1) {
      maleOption.setSelected(false);
      femaleOption.setSelected(true);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
