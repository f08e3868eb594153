/*
 * Holds typed references to three feature items, a shadow layout, the title bar and the footer
 * text of R.layout.user_activity_account_security, and inflates that layout through the data
 * binding library. The subclass finds these views by id and passes them to this constructor, which
 * keeps all six in final fields.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;

public abstract class UserActivityAccountSecurityBinding extends ViewDataBinding {
  public final FeatureItemView firstItem;

  public final FeatureItemView secondItem;

  public final FeatureItemView thirdItem;

  public final RyShadowLayout shadowLayout;

  public final FeatureTitleBar titleBar;

  public final RyTextView footerText;

  /**
   * Parameter order differs from slot order: secondItem is slot 4 while shadowLayout is slot 3, so
   * the subclass casts must follow these parameters.
   */
  public UserActivityAccountSecurityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FeatureItemView firstItem, FeatureItemView secondItem,
      FeatureItemView thirdItem, RyShadowLayout shadowLayout, FeatureTitleBar titleBar,
      RyTextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstItem = firstItem;
    this.secondItem = secondItem;
    this.thirdItem = thirdItem;
    this.shadowLayout = shadowLayout;
    this.titleBar = titleBar;
    this.footerText = footerText;
  }

  public static UserActivityAccountSecurityBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserActivityAccountSecurityBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout and returns its binding.
    return ViewDataBinding.<UserActivityAccountSecurityBinding>inflateInternal(inflater, R.layout.user_activity_account_security, root, attachToRoot, component);
  }
}
