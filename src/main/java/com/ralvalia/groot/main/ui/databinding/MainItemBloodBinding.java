/*
 * Declares what a blood-oxygen list item can bind: two variables, a DataFragmentAdapter and a
 * BloodOxygenEntity, plus the two views that callers reach directly. The constructor receives
 * every view of the layout but stores only the shadow layout and the digit view. A subclass keeps
 * the other views and implements both abstract setters, each of which must store its value and
 * schedule a rebind.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.base.ui.widgets.SvTextView;
import com.ralvalia.groot.main.model.entity.BloodOxygenEntity;
import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;

public abstract class MainItemBloodBinding extends ViewDataBinding {

  public DataFragmentAdapter adapter;

  public BloodOxygenEntity entity;

  public final RyShadowLayout shadowLayout;

  public final RyTextViewDigit digitView;

  /**
   * The first three arguments go straight to ViewDataBinding; _localFieldCount is the number of
   * observable slots the subclass may register.
   */
  public MainItemBloodBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              Guideline guideline, RyImageView ryImageView,
                              RyShadowLayout shadowLayout, SvTextView svTextView,
                              RyTextView timeText, RyTextView valueText, RyTextView minText,
                              RyTextView emptyText, RyTextViewDigit digitView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shadowLayout = shadowLayout;
    this.digitView = digitView;
  }

  public abstract void setAdapter(DataFragmentAdapter adapter);

  public abstract void setEntity(BloodOxygenEntity entity);

}
