/*
 * Shows a CalorieEntity's target and value in a list item. Setters and entity callbacks set dirty
 * bits (1 entity, 2 adapter, 4 value, 8 target, 16 invalidate-all) and request a rebind.
 * executeBindings snapshots and clears these bits under the lock. It then rebuilds the target text
 * from the entity and a string resource, and the digit text from the value passed through the
 * adapter.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.main.model.entity.CalorieEntity;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;

public class MainItemCalorieBindingImpl extends MainItemCalorieBinding {

  public static final IncludedLayouts sIncludes;
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views found by id fill slots 3 through 6 of the seven-slot array; slots 0 through 2 are
    // located without this table.
    sViewsWithIds.put(R.id.B, 3);
    sViewsWithIds.put(R.id.E0, 4);
    sViewsWithIds.put(R.id.m, 5);
    sViewsWithIds.put(R.id.M0, 6);
  }

  public final RyTextView targetText;

  public long dirtyFlags = -1;

  public MainItemCalorieBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  public MainItemCalorieBindingImpl(DataBindingComponent bindingComponent, View root,
                                    Object[] bindings) {
    // Only the target text is kept here; the superclass holds the shadow layout and the digit
    // view.
    super(bindingComponent, root, 1, (Guideline) bindings[5], (RyImageView) bindings[3],
        (RyShadowLayout) bindings[0], (RyTextView) bindings[4], (RyTextView) bindings[6],
        (RyTextViewDigit) bindings[1]);
    this.targetText = (RyTextView) bindings[2];
    this.targetText.setTag(null);
    this.shadowLayout.setTag(null);
    this.digitView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setAdapter(DataFragmentAdapter adapter) {
    this.adapter = adapter;
    synchronized (this) {
      dirtyFlags |= 2;
    }
    notifyPropertyChanged(BR.adapter);
    super.requestRebind();
  }

  @Override
  public void setEntity(CalorieEntity entity) {
    // Registering the entity as slot 0 routes its value and target notifications to
    // onEntityChanged.
    updateRegistration(0, entity);
    this.entity = entity;
    synchronized (this) {
      dirtyFlags |= 1;
    }
    notifyPropertyChanged(BR.entity);
    super.requestRebind();
  }

  @Override
    public void invalidateAll() {
    synchronized (this) {
      // Bit 16 is part of both view masks, so setting it alone refreshes both the target text and
      // the digit text.
      dirtyFlags = 16;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      if (BR.adapter == variableId) {
          setAdapter((DataFragmentAdapter) variable);
      } else if (BR.entity == variableId) {
          setEntity((CalorieEntity) variable);
      } else {
          variableSet = false;
      }
      return variableSet;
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
      case 0:
        return onEntityChanged((CalorieEntity) object, fieldId);
      default:
        return false;
    }
  }

  public final boolean onEntityChanged(CalorieEntity object, int fieldId) {
    // _all marks the whole entity dirty (bit 1), value sets 4 and target sets 8. Other properties
    // return false and trigger no rebind.
    if (fieldId == BR._all) {
      synchronized (this) {
        dirtyFlags |= 1;
      }
      return true;
    } else if (fieldId == BR.value) {
      synchronized (this) {
        dirtyFlags |= 4;
      }
      return true;
    } else if (fieldId == BR.target) {
      synchronized (this) {
        dirtyFlags |= 8;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Taking and zeroing the flags under the lock keeps any change that arrives mid-bind for the
    // next pass.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    String entityValueString = null;
    String entityTargetString = null;

    DataFragmentAdapter adapterGet = this.adapter;
    CalorieEntity entityGet = this.entity;

    if ((dirtyFlags & 0x1fL) != 0) {
      // Mask 0x19 covers invalidate, target or entity; the adapter bit is left out because the
      // target text does not use the adapter.
      if ((dirtyFlags & 0x19L) != 0) {
        // target number followed by its unit string
        entityTargetString = (entityGet != null ? entityGet.getTarget() : 0)
            + this.targetText.getResources().getString(R.string.i1);
      }
      if ((dirtyFlags & 0x17L) != 0) {
        // A null entity counts as a value of 0, and a null adapter makes the digit text "0"
        // whatever the value.
        int entityValueInt = entityGet != null ? entityGet.getValue() : 0;
        entityValueString = String.valueOf(
            adapterGet != null ? adapterGet.divideByThousand(entityValueInt, 0) : 0);
      }
    }
    // Each view is written only when its mask matched, so a target change leaves the digit view
    // alone and a value change leaves the target text alone.
    if ((dirtyFlags & 0x19L) != 0) {
      TextViewBindingAdapter.setText(this.targetText, entityTargetString);
    }
    if ((dirtyFlags & 0x17L) != 0) {
      TextViewBindingAdapter.setText(this.digitView, entityValueString);
    }
  }
}
