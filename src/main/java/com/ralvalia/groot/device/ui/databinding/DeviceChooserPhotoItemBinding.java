/*
 * Declares the binding type for a photo chooser item with previous, theme and next image views.
 * The constructor passes the root and observed-field count to ViewDataBinding.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class DeviceChooserPhotoItemBinding extends ViewDataBinding {

    public DeviceChooserPhotoItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.ralvalia.groot.base.ui.widgets.RyImageView imageNext
        , com.ralvalia.groot.base.ui.widgets.RyImageView imagePrevious
        , com.ralvalia.groot.base.ui.widgets.RyImageView imageTheme
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
