/*
 * Declares the binding type for a color choice item with a background image and a selection image.
 * The constructor hands the root and observed-field count to ViewDataBinding.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class DeviceColorChooseItemBinding extends ViewDataBinding {

    public DeviceColorChooseItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.ralvalia.groot.base.ui.widgets.RyImageView backgroundImage
        , com.ralvalia.groot.base.ui.widgets.RyImageView selectImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
