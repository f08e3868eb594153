/*
 * Abstract binding for an image style item that holds one ImageStyle variable. The subclass
 * implements setStyle and fills the item's name text from it.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.device.model.entity.ImageStyle;

public abstract class DeviceAestheticStyleItemBinding extends ViewDataBinding {
  public ImageStyle mStyle;

  public DeviceAestheticStyleItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyImageView styleBg, RyImageView styleSelectedImage) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setStyle(ImageStyle style);
}
