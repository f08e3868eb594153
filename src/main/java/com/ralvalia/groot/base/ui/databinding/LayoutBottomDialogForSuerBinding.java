/*
 * Base type for the data binding of the bottom dialog layout, exposing its cancel text, divider
 * and second title view. Both inflate overloads go through ViewDataBinding.inflateInternal, and
 * the concrete subclass supplies the binding behaviour.
 */
package com.ralvalia.groot.base.ui.databinding;

import com.ralvalia.groot.base.ui.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyTextView;

public abstract class LayoutBottomDialogForSuerBinding extends ViewDataBinding {
  public final RyTextView cancelText;

  public final View divider;

  public final RyTextView tvTitle2;

  /**
   * tvTitle2 comes before divider in this parameter list, unlike the field order, so subclasses
   * must pass the views in this order.
   */
  public LayoutBottomDialogForSuerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyTextView cancelText, RyTextView tvTitle2, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelText = cancelText;
    this.divider = divider;
    this.tvTitle2 = tvTitle2;
  }

  public static LayoutBottomDialogForSuerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // The three-argument form uses the default binding component set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutBottomDialogForSuerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (LayoutBottomDialogForSuerBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.layout_bottom_dialog_for_suer, root, attachToRoot, component);
  }
}
