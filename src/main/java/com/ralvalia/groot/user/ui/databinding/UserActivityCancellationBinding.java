/*
 * Holds typed references to the password input, header text, title bar and confirmation text of
 * R.layout.user_activity_cancellation, and inflates that layout through the data binding library.
 * The subclass maps the views by id and calls this constructor with them.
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
import com.ralvalia.groot.user.widgets.RyPasswdInputView;

public abstract class UserActivityCancellationBinding extends ViewDataBinding {
  public final RyPasswdInputView passwordInput;

  public final RyTextView firstText;

  public final FeatureTitleBar titleBar;

  public final RyTextView confirmText;

  /**
   * Parameters follow the subclass casts, not the id order: passwordInput is slot 4, firstText is
   * slot 3 and titleBar is slot 1.
   */
  public UserActivityCancellationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyPasswdInputView passwordInput, RyTextView firstText,
      FeatureTitleBar titleBar, RyTextView subtitleText, RyTextView confirmText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.passwordInput = passwordInput;
    this.firstText = firstText;
    this.titleBar = titleBar;
    this.confirmText = confirmText;
  }

  public static UserActivityCancellationBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserActivityCancellationBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout into root and returns the typed binding.
    return ViewDataBinding.<UserActivityCancellationBinding>inflateInternal(inflater, R.layout.user_activity_cancellation, root, attachToRoot, component);
  }
}
