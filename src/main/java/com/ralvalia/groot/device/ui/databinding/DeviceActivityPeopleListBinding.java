/*
 * Declares the people list binding, which has no typed view fields, plus an abstract setter for a
 * PeopleListViewModel. inflate passes the default component to inflateWithComponent, which
 * inflates R.layout.device_activity_people_list.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.viewmodel.PeopleListViewModel;

public abstract class DeviceActivityPeopleListBinding extends ViewDataBinding {


    /**
     * Takes no view arguments, since no id-mapped views are exposed through this class.
     */
    public DeviceActivityPeopleListBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);

    }
    public static DeviceActivityPeopleListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DeviceActivityPeopleListBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return ViewDataBinding.<DeviceActivityPeopleListBinding>inflateInternal(inflater, R.layout.device_activity_people_list, root, attachToRoot, component);
    }
    /**
     * Implemented by the subclass.
     */
    public abstract void  setViewModel(final PeopleListViewModel viewModel);

}
