/*
 * Concrete binding for the per-manager layout. The public constructor asks
 * ViewDataBinding.mapBindings for a three-slot view array: the root goes in slot 0, and
 * sViewsWithIds places the title bar in slot 1 and the recycler view in slot 2. That array goes to
 * the abstract base. Pending work is tracked in dirtyFlags: invalidateAll sets it and requests a
 * rebind, and executeBindings only clears it, since no view here takes bound values.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyConstaintLayout;
import com.ralvalia.groot.model.PerManageViewModel;
import com.ralvalia.groot.user.ui.BR;
import com.ralvalia.groot.user.ui.R;

public class UserActivityPerManagerBindingImpl extends UserActivityPerManagerBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each layout id to its index in the mapBindings array; the constructor's casts depend on
    // these indexes.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_bar, 1);
    sViewsWithIds.put(R.id.recycler_view, 2);
  }

  @NonNull
  public final RyConstaintLayout rootLayout;

  /**
   * Any non-zero value means a binding pass is pending; the constructor's invalidateAll replaces
   * this starting value with 2.
   */
  public long dirtyFlags = -1L;

  public UserActivityPerManagerBindingImpl(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 3 is the array size: the root plus the two id-mapped views.
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public UserActivityPerManagerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (RecyclerView) bindings[2],
        (FeatureTitleBar) bindings[1]);

    rootLayout = (RyConstaintLayout) bindings[0];
    // Removes the tag the inflated root carried, so that setRootTag can tie the root view to this
    // binding.
    rootLayout.setTag(null);

    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public void setViewModel(@Nullable PerManageViewModel viewModel) {
  }

  @Override
  public void executeBindings() {
    // Clears the flags under the same lock invalidateAll uses, so hasPendingBindings never sees a
    // half-updated value.
    synchronized (this) {
      this.dirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field count is 0, so there is no observed field whose change could need a rebind.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true only for BR.viewModel, telling the caller the variable was accepted; any other
    // id gives false.
    if (BR.viewModel == variableId) {
      setViewModel((PerManageViewModel) variable);
      return true;
    }
    return false;
  }
}
