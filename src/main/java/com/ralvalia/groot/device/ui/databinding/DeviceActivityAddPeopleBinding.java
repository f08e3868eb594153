/*
 * Typed binding for the add-people screen that exposes its action text, content layout, recycler
 * view, scroll view and title bar, along with an AddPeopleViewModel variable. Instances come from
 * the static inflate methods, which inflate R.layout.device_activity_add_people and cast the
 * result to this type. Subclasses implement setViewModel so that assigning the model also
 * schedules a rebind. The constructor's parameter order differs from the field order: the scroll
 * view comes first and the title bar last.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.SvTextView;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.viewmodel.AddPeopleViewModel;

public abstract class DeviceActivityAddPeopleBinding extends ViewDataBinding {

  public final SvTextView actionText;

  public final RelativeLayout contentLayout;

  public final RyRecyclerView recyclerView;

  public final RyNestedScrollView scrollView;

  public final FeatureTitleBar titleBar;

  /**
   * Null until setViewModel runs; while it is null, taps on the action text do nothing.
   */
  public AddPeopleViewModel viewModel;

  public DeviceActivityAddPeopleBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyNestedScrollView scrollView, RelativeLayout contentLayout,
      RyRecyclerView recyclerView, SvTextView actionText, FeatureTitleBar titleBar) {
    // Same-typed views are told apart only by their position, so the argument order has to match
    // the signature exactly.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionText = actionText;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.titleBar = titleBar;
  }

  public static DeviceActivityAddPeopleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeviceActivityAddPeopleBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The cast relies on this layout producing this binding type.
    return (DeviceActivityAddPeopleBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.device_activity_add_people, root, attachToRoot, component);
  }

  /**
   * Implementations store the model and request a rebind.
   */
  public abstract void setViewModel(AddPeopleViewModel viewModel);
}
