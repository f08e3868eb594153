/*
 * Declares the typed view fields of the phone guide layout and the static entry points that
 * inflate it. inflate passes the default binding component to inflateWithComponent. That method
 * inflates R.layout.device_activity_guide_phone and returns the binding attached to the new view
 * tree.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.SvTextView;
import com.ralvalia.groot.device.ui.R;

public abstract class DeviceActivityGuidePhoneBinding extends ViewDataBinding {
    public final RyTextView tips;
    public final SvTextView content;
    public final FeatureTitleBar titleBar;
    /**
     * _localFieldCount is the number of observable fields the subclass watches; the subclass
     * passes 0. Views arrive positionally, so their order must match the caller's argument list.
     */
    public DeviceActivityGuidePhoneBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout bdActionBar
            , RyTextView tips
            , SvTextView content
            , FeatureTitleBar titleBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tips = tips;
        this.content = content;
        this.titleBar = titleBar;
    }
    public static DeviceActivityGuidePhoneBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the default component, so callers need not supply one.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DeviceActivityGuidePhoneBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The layout id fixes which XML is inflated, and this binding type is returned for it.
        return ViewDataBinding.<DeviceActivityGuidePhoneBinding>inflateInternal(inflater, R.layout.device_activity_guide_phone, root, attachToRoot, component);
    }
}
