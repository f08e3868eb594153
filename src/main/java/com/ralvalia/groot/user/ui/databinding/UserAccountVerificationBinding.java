/*
 * Holds typed references to the header, title bar, description and code input views of
 * R.layout.user_account_verification, and inflates that layout through the data binding library.
 * The concrete subclass maps the views and hands them to this constructor, which keeps all four in
 * final fields.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.user.ui.R;

public abstract class UserAccountVerificationBinding extends ViewDataBinding {
  public final RyTextView headerText;

  public final FeatureTitleBar titleBar;

  public final RyTextView descriptionText;

  public final VerifiCodeInputView codeInput;

  /**
   * Callers pass views in this order, and the subclass casts its array entries to match; for
   * example, headerText comes from slot 2.
   */
  public UserAccountVerificationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyTextView headerText, FeatureTitleBar titleBar,
      RyTextView descriptionText, VerifiCodeInputView codeInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerText = headerText;
    this.titleBar = titleBar;
    this.descriptionText = descriptionText;
    this.codeInput = codeInput;
  }

  public static UserAccountVerificationBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserAccountVerificationBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The four-argument form lets a caller choose the binding component; the other overload passes
    // the default one.
    return ViewDataBinding.<UserAccountVerificationBinding>inflateInternal(inflater, R.layout.user_account_verification, root, attachToRoot, component);
  }
}
