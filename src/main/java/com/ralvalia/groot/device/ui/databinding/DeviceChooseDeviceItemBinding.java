/*
 * Declares the item binding that receives an adapter, a surface info entry and a list position,
 * leaving it to subclasses to decide what each setter does. The constructor takes the item's two
 * image views and hands the root and observed-field count to ViewDataBinding.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.adapter.ChooseDeviceAdapter;
import com.ralvalia.groot.global.device.model.DeviceDial;

public abstract class DeviceChooseDeviceItemBinding extends ViewDataBinding {

    public DeviceChooseDeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.ralvalia.groot.base.ui.widgets.StrokeImageView gradientImage
        , com.ralvalia.groot.base.ui.widgets.RyImageView selectImage
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }


    public abstract void setAdapter(ChooseDeviceAdapter adapter);


    public abstract void setSurfaceInfo(DeviceDial.SurfaceInfo surfaceInfo);


    public abstract void setPosition(Integer position);
}
