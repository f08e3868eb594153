/*
 * Abstract data-binding class for the user_layout_complete_verify layout. It exposes the
 * verification code input, the title bar and the description, phone, timer, resend, help and
 * submit texts. It also holds a CompleteVerifyViewModel. Inflation goes through
 * ViewDataBinding.inflateInternal with this layout id, and the three-argument inflate supplies
 * DataBindingUtil's default component.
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
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.model.CompleteVerifyViewModel;
import com.ralvalia.groot.user.ui.R;

public abstract class UserLayoutCompleteVerifyBinding extends ViewDataBinding {
  @NonNull
  public final RyTextView descriptionText;

  @NonNull
  public final FeatureTitleBar titleBar;

  @NonNull
  public final RyTextView resendText;

  @NonNull
  public final RyTextView timerText;

  @NonNull
  public final RyTextView phoneText;

  @NonNull
  public final RyTextView helpText;

  @NonNull
  public final RyTextView submitText;

  @NonNull
  public final VerifiCodeInputView codeInputView;

  /**
   * Public and nullable; nothing in this class assigns it, so it holds null until a subclass or
   * caller sets it.
   */
  @Nullable
  public CompleteVerifyViewModel viewModel;

  /**
   * The parameter order is the contract with the concrete binding, which passes views by position.
   * Because many parameters share the RyTextView type, swapping two compiles without error but
   * stores the wrong view in a field.
   */
  public UserLayoutCompleteVerifyBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyImageView imageView, RyTextView descriptionText,
      FeatureTitleBar titleBar, RyTextView spareTextView2, RyTextView resendText,
      RyTextView timerText, RyTextView phoneText, RyTextView spareTextView5, RyTextView helpText,
      RyTextView spareTextView7, RyTextView submitText, VerifiCodeInputView codeInputView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descriptionText = descriptionText;
    this.titleBar = titleBar;
    this.resendText = resendText;
    this.timerText = timerText;
    this.phoneText = phoneText;
    this.helpText = helpText;
    this.submitText = submitText;
    this.codeInputView = codeInputView;
  }

  /**
   * Abstract; the concrete binding decides how the view model reaches the views.
   */
  public abstract void setViewModel(@Nullable CompleteVerifyViewModel viewModel);

  @NonNull
  public static UserLayoutCompleteVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the deprecated overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that lets a caller pass its own binding component instead of the default.
   */
  @NonNull
  @Deprecated
  public static UserLayoutCompleteVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.user_layout_complete_verify, root,
        attachToRoot, component);
  }
}
