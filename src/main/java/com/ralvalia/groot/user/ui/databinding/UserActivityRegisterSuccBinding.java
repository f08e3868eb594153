/*
 * Abstract data-binding class for the register-success layout, built by inflateInternal from the
 * user_activity_register_succ layout id. The concrete binding stores the RegisterSuccessViewModel
 * passed to setViewModel in the viewModel field. It then reads that field both when binding views
 * and when handling clicks on the two texts.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.model.RegisterSuccessViewModel;
import com.ralvalia.groot.user.ui.R;

public abstract class UserActivityRegisterSuccBinding extends ViewDataBinding {
  /**
   * Written by the concrete setViewModel. While it is null, both texts stay visible and clicks do
   * nothing.
   */
  public RegisterSuccessViewModel viewModel;

  @NonNull
  public final RyTextView primaryText;

  @NonNull
  public final RyTextView secondaryText;

  /**
   * The concrete binding passes views from its mapBindings array: primaryText from slot 2 and
   * secondaryText from slot 1.
   */
  public UserActivityRegisterSuccBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyImageView imageView, RyTextView primaryText,
      RyTextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  public abstract void setViewModel(@Nullable RegisterSuccessViewModel viewModel);

  /**
   * Uses DataBindingUtil's default component; the deprecated overload below lets a caller pass its
   * own.
   */
  @NonNull
  public static UserActivityRegisterSuccBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UserActivityRegisterSuccBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.user_activity_register_succ, root,
        attachToRoot, component);
  }
}
