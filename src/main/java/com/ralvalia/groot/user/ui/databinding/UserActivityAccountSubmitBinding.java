/*
 * Exposes the submit text of R.layout.user_activity_account_submit and inflates that layout
 * through the data binding library.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;

public abstract class UserActivityAccountSubmitBinding extends ViewDataBinding {
  public final RyTextView submitText;

  /**
   * Takes the icon, hint and submit text views from slots 1, 2 and 3, in that order.
   */
  public UserActivityAccountSubmitBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyImageView submitIcon, RyTextView hintText, RyTextView submitText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitText = submitText;
  }

  public static UserActivityAccountSubmitBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Passes the default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserActivityAccountSubmitBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // attachToRoot decides whether the inflated view is added to root.
    return ViewDataBinding.<UserActivityAccountSubmitBinding>inflateInternal(inflater, R.layout.user_activity_account_submit, root, attachToRoot, component);
  }
}
