/*
 * Abstract data-binding class for the user_activity_per_manager layout, exposing its recycler
 * view. The static inflate methods pass this layout id to ViewDataBinding.inflateInternal, which
 * builds and returns the concrete binding. Callers then hand it a PerManageViewModel through
 * setViewModel. The three-argument inflate fills in DataBindingUtil's default component and then
 * calls the four-argument form.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.model.PerManageViewModel;
import com.ralvalia.groot.user.ui.R;

public abstract class UserActivityPerManagerBinding extends ViewDataBinding {
  /**
   * Set once by the concrete binding from its mapped views; final, so it stays the same view for
   * the binding's lifetime.
   */
  @NonNull
  public final RecyclerView recyclerView;

  public UserActivityPerManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, FeatureTitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  /**
   * The concrete binding's setVariable routes BR.viewModel here.
   */
  public abstract void setViewModel(@Nullable PerManageViewModel viewModel);

  @NonNull
  public static UserActivityPerManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that lets a caller supply its own binding component instead of the
   * default.
   */
  @NonNull
  @Deprecated
  public static UserActivityPerManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.user_activity_per_manager, root,
        attachToRoot, component);
  }
}
