/*
 * Base binding for the unbind-by-code screen: it holds typed references to the hint text, the code
 * input, the action text, the title bar and the subtitle. The two inflate overloads go through
 * ViewDataBinding.inflateInternal, which creates the concrete subclass for this layout. Subclasses
 * supply setViewModel.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.UnBindForCodeViewModel;

public abstract class DeviceUnbindForCodeBinding extends ViewDataBinding {
  @NonNull
  public final RyTextView hintText;

  @NonNull
  public final VerifiCodeInputView codeInput;

  @NonNull
  public final RyTextView actionText;

  @NonNull
  public final FeatureTitleBar titleBar;

  @NonNull
  public final TextView subtitleText;

  /**
   * The subclass passes views in a fixed parameter order that must match its slot unpacking;
   * textView receives the info text view.
   */
  public DeviceUnbindForCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RyTextView hintText, VerifiCodeInputView codeInput, RyTextView actionText,
      FeatureTitleBar titleBar, TextView textView, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hintText = hintText;
    this.codeInput = codeInput;
    this.actionText = actionText;
    this.titleBar = titleBar;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static DeviceUnbindForCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component set through DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DeviceUnbindForCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding created for it, attaching to
    // root only when attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.device_unbind_for_code, root, attachToRoot, component);
  }

  public abstract void setViewModel(@Nullable UnBindForCodeViewModel viewModel);
}
