/*
 * Base binding for the location-choice item layout; its constructor receives the WatchBandView and
 * RyImageView found by the subclass and passes only the component, root and local field count on
 * to ViewDataBinding.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.device.view.WatchBandView;

public abstract class DeviceLocationChooseItemBinding extends ViewDataBinding {
  public DeviceLocationChooseItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WatchBandView watchBandView, RyImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
