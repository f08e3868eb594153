/*
 * Abstract binding for the phone settings screen that keeps only the phoneNotice item and a
 * BlePhoneViewModel variable. The constructor receives four views but stores just that one for
 * screen code to reach directly.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.viewmodel.BlePhoneViewModel;

public abstract class DeviceBlePhoneActivityBinding extends ViewDataBinding {
  public BlePhoneViewModel mViewModel;

  public final FeatureItemView phoneNotice;

  public DeviceBlePhoneActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FeatureItemView callBack, FeatureItemView phoneNotice,
      FeatureItemView phoneOn, FeatureTitleBar phoneOnTitleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.phoneNotice = phoneNotice;
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller must attach the returned root
   * view itself, for example by passing it to setContentView.
   */
  public static DeviceBlePhoneActivityBinding inflate(LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeviceBlePhoneActivityBinding inflateWithComponent(LayoutInflater inflater,
      Object component) {
    return (DeviceBlePhoneActivityBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.device_ble_phone_activity, null, false, component);
  }

  public abstract void setViewModel(BlePhoneViewModel viewModel);
}
