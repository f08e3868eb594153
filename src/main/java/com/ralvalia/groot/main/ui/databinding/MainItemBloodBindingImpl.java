/*
 * Binds a BloodOxygenEntity and a DataFragmentAdapter to a list item's views through a bit set of
 * dirty flags. Setters and entity property callbacks only set bits and request a rebind. Later,
 * executeBindings takes and clears the bits under the object lock, recomputes only the expressions
 * whose mask overlaps them, and pushes text and visibility to the views. The time text needs the
 * adapter; the value, minimum, percentage and empty-state views depend on the entity alone.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.base.ui.widgets.SvTextView;
import com.ralvalia.groot.main.model.entity.BloodOxygenEntity;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;

public class MainItemBloodBindingImpl extends MainItemBloodBinding {

  public static final IncludedLayouts sIncludes;
  /**
   * Maps view ids to slots 7 through 13 of the array that mapBindings fills; slots 0 through 6 are
   * located without this table.
   */
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.z, 7);
    sViewsWithIds.put(R.id.t0, 8);
    sViewsWithIds.put(R.id.i0, 9);
    sViewsWithIds.put(R.id.m, 10);
    sViewsWithIds.put(R.id.R0, 11);
    sViewsWithIds.put(R.id.M0, 12);
    sViewsWithIds.put(R.id.O0, 13);
  }

  public final ConstraintLayout containerLayout;

  public final RyTextView minText;

  public final RyTextView timeText;

  public final RyTextView valueText;

  public final RyTextView emptyText;

  // Bits 0-7 mark changed inputs; higher bits record which branch each expression took.
  public long dirtyFlags = -1;

  public MainItemBloodBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Looks up all 14 views once, then hands the array to the constructor below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }

  public MainItemBloodBindingImpl(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
    // The superclass keeps the shadow layout and the digit view; the fields assigned below keep
    // the other views this class writes to.
    super(bindingComponent, root, 1, (Guideline) bindings[10], (RyImageView) bindings[7],
        (RyShadowLayout) bindings[0], (SvTextView) bindings[9], (RyTextView) bindings[8],
        (RyTextView) bindings[12], (RyTextView) bindings[13], (RyTextView) bindings[11],
        (RyTextViewDigit) bindings[3]);
    this.timeText = (RyTextView) bindings[1];
    // Each setTag(null) clears the tag that was used to find the view, once the reference is held.
    this.timeText.setTag(null);
    this.containerLayout = (ConstraintLayout) bindings[2];
    this.containerLayout.setTag(null);
    this.valueText = (RyTextView) bindings[4];
    this.valueText.setTag(null);
    this.minText = (RyTextView) bindings[5];
    this.minText.setTag(null);
    this.emptyText = (RyTextView) bindings[6];
    this.emptyText.setTag(null);
    this.shadowLayout.setTag(null);
    this.digitView.setTag(null);
    setRootTag(root);
    // Marks everything dirty so that the first executeBindings fills every view.
    invalidateAll();
  }

  @Override
  public void setAdapter(DataFragmentAdapter adapter) {
    this.adapter = adapter;
    synchronized (this) {
      // Bit 2 flags the adapter; only the time text reads it, through mask 0x87.
      dirtyFlags |= 2;
    }
    notifyPropertyChanged(BR.adapter);
    super.requestRebind();
  }

  @Override
  public void setEntity(BloodOxygenEntity entity) {
    // Registers the entity as observable slot 0, so its property notifications arrive in
    // onFieldChange with localFieldId 0; a new entity replaces the earlier registration.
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
      // Assigns rather than ORs: bit 128 is part of every mask in executeBindings, so this one bit
      // alone refreshes all views and any earlier bits are redundant.
      dirtyFlags = 128;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      if (BR.adapter == variableId) {
          setAdapter((DataFragmentAdapter) variable);
      } else if (BR.entity == variableId) {
          setEntity((BloodOxygenEntity) variable);
      } else {
          // Unknown variable ids are refused, so the caller can tell that this layout has no such
          // variable.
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
        // Slot 0 is the entity registered in setEntity; the constructor declares one local field,
        // so there are no other slots.
        return onEntityChanged((BloodOxygenEntity) object, fieldId);
      default:
        return false;
    }
  }

  public final boolean onEntityChanged(BloodOxygenEntity object, int fieldId) {
    // Each recognised property sets its own bit and returns true to request a rebind: _all sets 1,
    // time 4, hasData 8, percentage 16, maxValue 32 and minValue 64. Any other property returns
    // false and changes nothing.
    if (fieldId == BR._all) {
      synchronized (this) {
        dirtyFlags |= 1;
      }
      return true;
    } else if (fieldId == BR.time) {
      synchronized (this) {
        dirtyFlags |= 4;
      }
      return true;
    } else if (fieldId == BR.hasData) {
      synchronized (this) {
        dirtyFlags |= 8;
      }
      return true;
    } else if (fieldId == BR.percentage) {
      synchronized (this) {
        dirtyFlags |= 16;
      }
      return true;
    } else if (fieldId == BR.maxValue) {
      synchronized (this) {
        dirtyFlags |= 32;
      }
      return true;
    } else if (fieldId == BR.minValue) {
      synchronized (this) {
        dirtyFlags |= 64;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    // Snapshotting and clearing under the lock means a change that arrives while the views are
    // being updated sets fresh bits for the next pass instead of being lost.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    BloodOxygenEntity entityGet = this.entity;
    DataFragmentAdapter adapterGet = this.adapter;
    long timeInMillisF = 0L;
    int percentageInt = 0;
    int maxValueInt = 0;
    int minValueInt = 0;
    boolean percentageInt0 = false;
    boolean maxValueInt0 = false;
    boolean minValueInt0 = false;
    int containerVisibility = 0;
    int emptyVisibility = 0;

    // Any input bit from 0x01 to 0x80 leads into the recomputation. Each inner mask joins the
    // entity bit 1, the invalidate bit 128 and one property bit; the time mask also includes the
    // adapter bit 2.
    if ((dirtyFlags & 0xffL) != 0) {
      if ((dirtyFlags & 0x87L) != 0) {
        // A null entity or a null time unboxes to 0, so the adapter then formats 0 milliseconds.
        timeInMillisF = ViewDataBinding.safeUnbox(entityGet != null ? entityGet.getTime() : null);
      }
      if ((dirtyFlags & 0x89L) != 0) {
        // A null entity counts as 0, which is not 10, so the item shows its normal layout.
        boolean hasDataEqual10 = (entityGet != null ? entityGet.getHasData() : 0) == 10;
        if (hasDataEqual10) {
          dirtyFlags |= 0x800L;
          dirtyFlags |= 0x20000L;
        } else {
          dirtyFlags |= 0x400L;
          dirtyFlags |= 0x10000L;
        }
        // 8 is View.GONE and 0 is View.VISIBLE. A hasData of 10 hides the data container and shows
        // the empty text; any other value does the reverse.
        containerVisibility = hasDataEqual10 ? 8 : 0;
        emptyVisibility = hasDataEqual10 ? 0 : 8;
      }
      if ((dirtyFlags & 0xa1L) != 0) {
        if (entityGet != null) {
          maxValueInt = entityGet.getMaxValue();
        }
        maxValueInt0 = maxValueInt == 0;
        // The branch bits record which outcome was taken, so the formatting step below builds only
        // the string that will be shown.
        if (maxValueInt0) {
          dirtyFlags |= 0x8000L;
        } else {
          dirtyFlags |= 0x4000L;
        }
      }
      if ((dirtyFlags & 0x91L) != 0) {
        if (entityGet != null) {
          percentageInt = entityGet.getPercentage();
        }
        // A percentage of 0, including the 0 from a null entity, takes the placeholder branch. For
        // example, 0 sets 0x200 and later shows "- -", while 97 sets 0x100 and shows "97".
        percentageInt0 = percentageInt == 0;
        if (percentageInt0) {
          dirtyFlags |= 0x200L;
        } else {
          dirtyFlags |= 0x100L;
        }
      }
      if ((dirtyFlags & 0xc1L) != 0) {
        if (entityGet != null) {
          minValueInt = entityGet.getMinValue();
        }
        minValueInt0 = minValueInt == 0;
        if (minValueInt0) {
          dirtyFlags |= 0x2000L;
        } else {
          dirtyFlags |= 0x1000L;
        }
      }
    }

    // Without an adapter, the time text is set to null instead of a formatted time.
    String timeString = (dirtyFlags & 0x87L) != 0 && adapterGet != null
        ? adapterGet.formatTimeOfDay(timeInMillisF) : null;
    // Example: a maxValue of 95 sets 0x4000 and yields "95%". A maxValue of 0 sets 0x8000 and
    // leaves this null, and the placeholder "- -%" is chosen below.
    String maxValueFormat = (dirtyFlags & 0x4000L) != 0 ? maxValueInt + "%" : null;
    String percentageString = (dirtyFlags & 0x100L) != 0 ? String.valueOf(percentageInt) : null;
    String minValueFormat = (dirtyFlags & 0x1000L) != 0 ? minValueInt + "%" : null;
    // When the percentage was not recomputed, the string is forced to null; the view write further
    // down is skipped in that case anyway.
    if ((dirtyFlags & 0x91L) != 0) {
      if (percentageInt0) {
        percentageString = "- -";
      }
    } else {
      percentageString = null;
    }
    // The minimum follows the same rule: 0 becomes "- -%", 88 stays "88%", and a minimum that was
    // not recomputed stays null.
    if ((dirtyFlags & 0xc1L) != 0) {
      if (minValueInt0) {
        minValueFormat = "- -%";
      }
    } else {
      minValueFormat = null;
    }
    String valueTextGetValue = (dirtyFlags & 0xa1L) != 0
        ? (maxValueInt0 ? "- -%" : maxValueFormat) : null;

    // Each view is written only when its own mask matched, so a change to one property leaves the
    // other views untouched.
    if ((dirtyFlags & 0x87L) != 0) {
      TextViewBindingAdapter.setText(this.timeText, timeString);
    }
    if ((dirtyFlags & 0x89L) != 0) {
      this.containerLayout.setVisibility(containerVisibility);
      this.emptyText.setVisibility(emptyVisibility);
    }
    // The maximum value is what valueText displays.
    if ((dirtyFlags & 0xa1L) != 0) {
      TextViewBindingAdapter.setText(this.valueText, valueTextGetValue);
    }
    if ((dirtyFlags & 0xc1L) != 0) {
      TextViewBindingAdapter.setText(this.minText, minValueFormat);
    }
    if ((dirtyFlags & 0x91L) != 0) {
      TextViewBindingAdapter.setText(this.digitView, percentageString);
    }
  }
}
