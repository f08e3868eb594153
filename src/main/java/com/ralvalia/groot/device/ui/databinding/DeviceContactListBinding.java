/*
 * Holds the contact list screen's views and its ContactListViewModel, and inflates the
 * device_contact_list layout. The letter view, nested scroll view, recycler view and title text
 * are stored as fields. The view model reference is written by the subclass's setViewModel and
 * read when a click is handled. Both inflate overloads end in ViewDataBinding.inflateInternal,
 * with the shorter one supplying DataBindingUtil's default component.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.viewmodel.ContactListViewModel;

public abstract class DeviceContactListBinding extends ViewDataBinding {
    public final com.ralvalia.groot.base.ui.widgets.contact.LetterView letterView;
    public final com.ralvalia.groot.base.ui.widgets.RyNestedScrollView scrollView;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final com.ralvalia.groot.base.ui.widgets.SvTextView titleText;
    /**
     * Null until setViewModel is called, so any code that reads it has to allow for null.
     */
    public ContactListViewModel mViewModel;

    public DeviceContactListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.ralvalia.groot.base.ui.widgets.contact.LetterView letterView
        , com.ralvalia.groot.base.ui.widgets.RyNestedScrollView scrollView
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , com.ralvalia.groot.base.ui.widgets.SvTextView titleText
        , com.ralvalia.groot.base.ui.widgets.FeatureTitleBar titleBar
    ) {
        // The title bar argument is accepted but not kept in a field of this class.
        super(_bindingComponent, _root, _localFieldCount);
        this.letterView = letterView;
        this.scrollView = scrollView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    /**
     * Passes root and attachToRoot through to the four-argument overload unchanged.
     */
    public static DeviceContactListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DeviceContactListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The cast holds only when the layout's binding class is this type or a subclass of it.
        return (DeviceContactListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.device_contact_list, root, attachToRoot, component);
    }


    public abstract void setViewModel(ContactListViewModel viewModel);
}
