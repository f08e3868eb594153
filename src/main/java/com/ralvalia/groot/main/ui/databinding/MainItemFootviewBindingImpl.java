/*
 * Completes the footer binding, which has no variables and observes no fields. The single view is
 * looked up once, invalidateAll sets bit 1, and executeBindings only clears the flags, so
 * hasPendingBindings turns false after one pass.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;

public class MainItemFootviewBindingImpl extends MainItemFootviewBinding {

  public static final IncludedLayouts sIncludes;
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No id table is needed because the one-slot array holds only the shadow layout.
    sViewsWithIds = null;
  }

  public long dirtyFlags = -1;

  public MainItemFootviewBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  public MainItemFootviewBindingImpl(DataBindingComponent bindingComponent, View root,
                                     Object[] bindings) {
    // Zero local fields are declared, since nothing is observed.
    super(bindingComponent, root, 0, (RyShadowLayout) bindings[0]);
    this.shadowLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
    public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
      // Every variable id is refused because the layout declares no variables.
      return false;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0;
    }
  }
}
