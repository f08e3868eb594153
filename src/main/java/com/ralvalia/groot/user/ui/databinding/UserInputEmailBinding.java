/*
 * Abstract data-binding class for the user_input_email layout, exposing the email input view and
 * the primary and secondary texts. The static inflate methods pass the layout id to
 * ViewDataBinding.inflateInternal, which returns the concrete binding. The layout declares no
 * binding variables: the concrete setVariable rejects every id.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.widgets.RyPhoneAndEmailInputView;

public abstract class UserInputEmailBinding extends ViewDataBinding {
  @NonNull
  public final RyPhoneAndEmailInputView emailInputView;

  @NonNull
  public final RyTextView primaryText;

  @NonNull
  public final RyTextView secondaryText;

  /**
   * The concrete binding passes views read from its mapBindings array: the input view from slot 5,
   * primaryText from slot 4 and secondaryText from slot 6.
   */
  public UserInputEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RyPhoneAndEmailInputView emailInputView, RyImageView imageView, RyTextView primaryText,
      FeatureTitleBar titleBar, RyTextView helpText, RyTextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailInputView = emailInputView;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  /**
   * Uses DataBindingUtil's default component; the deprecated overload below lets a caller supply
   * one.
   */
  @NonNull
  public static UserInputEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload taking an explicit binding component.
   */
  @NonNull
  @Deprecated
  public static UserInputEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.user_input_email, root,
        attachToRoot, component);
  }
}
