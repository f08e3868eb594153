/*
 * Exposes the title bar and count-down text of R.layout.user_activity_account_count_down and
 * inflates that layout through the data binding library.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;

public abstract class UserActivityAccountCountDownBinding extends ViewDataBinding {
  public final FeatureTitleBar titleBar;

  public final RyTextView countDownText;

  /**
   * The subclass passes slot 1 as titleBar, slot 2 as tipText and slot 3 as countDownText, in this
   * parameter order.
   */
  public UserActivityAccountCountDownBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FeatureTitleBar titleBar, RyTextView tipText,
      RyTextView countDownText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleBar = titleBar;
    this.countDownText = countDownText;
  }

  public static UserActivityAccountCountDownBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserActivityAccountCountDownBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Adds the inflated view to root only when attachToRoot is true; otherwise root only provides
    // layout parameters.
    return ViewDataBinding.<UserActivityAccountCountDownBinding>inflateInternal(inflater, R.layout.user_activity_account_count_down, root, attachToRoot, component);
  }
}
