/*
 * Typed binding for the today-report layout that gives direct access to its feature switch and to
 * the binding of its included title. Callers create it through the static inflate methods, which
 * inflate R.layout.device_actity_today_report through ViewDataBinding and cast the result. The
 * constructor also receives the gradient view, the content layout and the mask layer view, but it
 * keeps only the switch and the title binding.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.databinding.InTitleBinding;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.LinearGradientView;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.device.ui.R;

public abstract class DeviceActityTodayReportBinding extends ViewDataBinding {

  public final FeatureItemSwitch featureSwitch;

  public final InTitleBinding titleBinding;

  public DeviceActityTodayReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearGradientView linearGradientView, LinearLayout llContent,
      FeatureItemSwitch featureSwitch, InTitleBinding titleBinding,
      MaskLayerView maskLayerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.featureSwitch = featureSwitch;
    this.titleBinding = titleBinding;
  }

  public static DeviceActityTodayReportBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeviceActityTodayReportBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast holds only because this layout resolves to a binding of this type or a subclass.
    return (DeviceActityTodayReportBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.device_actity_today_report, root, attachToRoot, component);
  }
}
