/*
 * Holds the views of a chooser item, namely a title, a subtitle, a divider view and a recycler
 * view, and inflates the matching layout. Both inflate overloads end in
 * ViewDataBinding.inflateInternal with the device_chooser_device_item layout, and the result is
 * cast to this type.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.R;

public abstract class DeviceChooserDeviceItemBinding extends ViewDataBinding {
    public final com.ralvalia.groot.base.ui.widgets.RyRecyclerView recyclerView;
    public final com.ralvalia.groot.base.ui.widgets.RyTextView subtitleText;
    public final com.ralvalia.groot.base.ui.widgets.RyTextView titleText;
    public final android.view.View view;

    public DeviceChooserDeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.ralvalia.groot.base.ui.widgets.RyRecyclerView recyclerView
        , com.ralvalia.groot.base.ui.widgets.RyTextView subtitleText
        , com.ralvalia.groot.base.ui.widgets.RyTextView titleText
        , android.view.View view
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.view = view;
    }

    public static DeviceChooserDeviceItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Supplies DataBindingUtil's default component, so callers need not pass one. root and
        // attachToRoot go through unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DeviceChooserDeviceItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast holds only when the layout's binding class is this type or a subclass of it.
        // The component argument is passed along untyped.
        return (DeviceChooserDeviceItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.device_chooser_device_item, root, attachToRoot, component);
    }
}
