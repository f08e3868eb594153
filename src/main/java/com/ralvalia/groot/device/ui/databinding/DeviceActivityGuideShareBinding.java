/*
 * Declares the typed view fields of the share guide layout and the static entry points that
 * inflate it. Four views are stored: subtitle, titleBar, description and confirmButton. inflate
 * passes the default component to inflateWithComponent. That method inflates
 * R.layout.device_activity_guide_share and returns the binding attached to it.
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

public abstract class DeviceActivityGuideShareBinding extends ViewDataBinding {
    public final SvTextView subtitle;
    public final FeatureTitleBar titleBar;
    public final RyTextView description;
    public final RyTextView confirmButton;
    /**
     * Views are passed positionally, so the subclass must supply them in exactly this parameter
     * order.
     */
    public DeviceActivityGuideShareBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout bdActionBar
            , SvTextView subtitle
            , FeatureTitleBar titleBar
            , RyTextView description
            , RyTextView confirmButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.subtitle = subtitle;
        this.titleBar = titleBar;
        this.description = description;
        this.confirmButton = confirmButton;
    }
    public static DeviceActivityGuideShareBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Delegates with the default binding component, so callers need not pass one.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DeviceActivityGuideShareBinding inflateWithComponent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // The layout id fixes which XML is inflated for this binding type.
        return ViewDataBinding.<DeviceActivityGuideShareBinding>inflateInternal(inflater, R.layout.device_activity_guide_share, root, attachToRoot, component);
    }
}
