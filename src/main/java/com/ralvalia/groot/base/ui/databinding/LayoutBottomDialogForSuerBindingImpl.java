/*
 * Concrete binding for the bottom dialog layout, which declares no variables. Its constructor
 * collects the inflated views into slots by ID, fills the base class fields from those slots and
 * marks everything dirty. executeBindings then only clears the dirty flag, because there is
 * nothing to bind.
 */
package com.ralvalia.groot.base.ui.databinding;

import com.ralvalia.groot.base.ui.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;

public class LayoutBottomDialogForSuerBindingImpl extends LayoutBottomDialogForSuerBinding {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps view IDs to slots in the array that mapBindings fills; slot 0 is the root, so the named
   * views take slots 1 to 3.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.cancel_text, 1);
    sViewsWithIds.put(R.id.divider, 2);
    sViewsWithIds.put(R.id.tv_title2, 3);
  }

  public final RyRelativeLayout rootLayout;

  /**
   * All bits are set at first; invalidateAll, called from the constructor, narrows this to one set
   * bit, and executeBindings resets it to 0.
   */
  public long dirtyFlags = -1L;

  public LayoutBottomDialogForSuerBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  public LayoutBottomDialogForSuerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 3 (tv_title2) is passed before slot 2 (divider) to match the base constructor's
    // parameter order.
    super(bindingComponent, root, 0, (RyTextView) bindings[1], (RyTextView) bindings[3], (View) bindings[2]);
    this.rootLayout = (RyRelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }
}
