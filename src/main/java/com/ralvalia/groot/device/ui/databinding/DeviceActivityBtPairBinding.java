/*
 * Typed binding for the Bluetooth pairing screen that exposes the title bar and two text views,
 * along with a BtPairFailViewModel variable. The static inflate methods inflate
 * R.layout.device_activity_bt_pair and cast the result, and the shorter form supplies
 * DataBindingUtil's default component. The constructor takes the title bar first, then the primary
 * text, then the secondary text.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.BtPairFailViewModel;
import com.ralvalia.groot.device.ui.R;

public abstract class DeviceActivityBtPairBinding extends ViewDataBinding {

  public final RyTextView primaryText;

  public final FeatureTitleBar titleBar;

  public final RyTextView secondaryText;

  /**
   * Null until set; while it is null, taps on the secondary text do nothing.
   */
  public BtPairFailViewModel viewModel;

  public DeviceActivityBtPairBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FeatureTitleBar titleBar, RyTextView primaryText, RyTextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryText = primaryText;
    this.titleBar = titleBar;
    this.secondaryText = secondaryText;
  }

  public static DeviceActivityBtPairBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeviceActivityBtPairBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast relies on this layout producing this binding type.
    return (DeviceActivityBtPairBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.device_activity_bt_pair, root, attachToRoot, component);
  }

  /**
   * Implementations store the model and request a rebind.
   */
  public abstract void setViewModel(BtPairFailViewModel viewModel);
}
