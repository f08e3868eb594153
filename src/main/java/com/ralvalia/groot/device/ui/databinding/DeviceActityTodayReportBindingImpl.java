/*
 * Concrete binding for the today-report layout, with no variables and no bound expressions. The
 * one-argument constructor maps views into six slots (slot 0 is the root, slots 1–5 are the ids
 * listed in sViewsWithIds) and hands those slots to the parent constructor. invalidateAll sets bit
 * 0x1 and requests a rebind, and hasPendingBindings reports any set bit. executeBindings only
 * clears the flags, because there is nothing to apply.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.databinding.InTitleBinding;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.LinearGradientView;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.device.ui.R;

public class DeviceActityTodayReportBindingImpl extends DeviceActityTodayReportBinding {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  /**
   * -1 sets every bit until invalidateAll overwrites it during construction.
   */
  public long dirtyFlags = -1;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Each value is the slot where mapBindings stores the view with that id; slot 0 is reserved
    // for the root.
    sViewsWithIds.put(R.id.bindTitle, 1);
    sViewsWithIds.put(R.id.linearGradientView, 2);
    sViewsWithIds.put(R.id.llContent, 3);
    sViewsWithIds.put(R.id.featureSwitch, 4);
    sViewsWithIds.put(R.id.maskLayerView, 5);
  }

  public final ConstraintLayout rootLayout;

  public DeviceActityTodayReportBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 6 is the slot count: the root plus the five registered ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes,
        sViewsWithIds));
  }

  public DeviceActityTodayReportBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 1 holds the root view of the included title, which is wrapped with InTitleBinding.bind;
    // the title binding stays null if that view was not found.
    super(bindingComponent, root, 0, (LinearGradientView) bindings[2],
        (LinearLayout) bindings[3], (FeatureItemSwitch) bindings[4],
        bindings[1] != null ? InTitleBinding.bind((View) bindings[1]) : null,
        (MaskLayerView) bindings[5]);
    // initialize components
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Marks the root with this binding so the binding can be retrieved from the view later.
    setRootTag(root);
    // initialize
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object variable,
      int fieldId) {
    // No observable fields are bound, so a change never triggers a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      // Clearing the flags makes hasPendingBindings return false until the next invalidateAll.
      this.dirtyFlags = 0;
    }
  }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables, so every id is rejected.
        return false;
    }
}
