/*
 * Binds an EnergyEntity and a DataFragmentAdapter to an item that shows progress, the charged and
 * expend figures, and a time. Dirty bits are 1 for the entity, 2 for the adapter and 4 for
 * invalidate-all. Only a whole-entity notification counts as a change, so single property
 * notifications do not refresh the views. executeBindings clears the bits under the lock, redraws
 * the progress and amount texts on entity changes, and redraws the time text on any change.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.ArcProgressView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.model.entity.EnergyEntity;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;

public class MainItemEnergyBindingImpl extends MainItemEnergyBinding {

  public static final IncludedLayouts sIncludes;
  public static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Views found by id fill slots 5 through 8 of the nine-slot array; slots 0 through 4 are
    // located without this table.
    sViewsWithIds.put(R.id.A, 5);
    sViewsWithIds.put(R.id.C0, 6);
    sViewsWithIds.put(R.id.D0, 7);
    sViewsWithIds.put(R.id.F0, 8);
  }

  public final RyTextView dateText;

  public final RyTextView expendText;

  public long dirtyFlags = -1;

  public final RyTextView chargedText;

  public MainItemEnergyBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  public MainItemEnergyBindingImpl(DataBindingComponent bindingComponent, View root,
                                   Object[] bindings) {
    // The superclass keeps the progress view and the shadow layout; the date, expend and charged
    // texts are kept as fields here.
    super(bindingComponent, root, 1, (ArcProgressView) bindings[2], (RyImageView) bindings[5],
        (RyShadowLayout) bindings[0], (RyTextView) bindings[6], (RyTextView) bindings[7],
        (RyTextView) bindings[8]);
    this.progressView.setTag(null);
    this.dateText = (RyTextView) bindings[1];
    this.dateText.setTag(null);
    this.expendText = (RyTextView) bindings[3];
    this.expendText.setTag(null);
    this.chargedText = (RyTextView) bindings[4];
    this.chargedText.setTag(null);
    this.shadowLayout.setTag(null);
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
  public void setEntity(EnergyEntity entity) {
    // Registering the entity as slot 0 lets its notifications reach onEntityChanged.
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
      // Bit 4 lies in both masks of executeBindings, so it alone refreshes every bound view.
      dirtyFlags = 4;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      if (BR.adapter == variableId) {
          setAdapter((DataFragmentAdapter) variable);
      } else if (BR.entity == variableId) {
          setEntity((EnergyEntity) variable);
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
        return onEntityChanged((EnergyEntity) object, fieldId);
      default:
        return false;
    }
  }

  public final boolean onEntityChanged(EnergyEntity object, int fieldId) {
    // Only a notification for _all requests a rebind. A notification for a single property returns
    // false and leaves the views as they are until the entity is set again or the binding is
    // invalidated.
    if (fieldId == BR._all) {
      synchronized (this) {
        dirtyFlags |= 1;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    int currentValueInt = 0;
    String expendGetString = null;
    String chargedGetString = null;
    String adapterFormatTimeOfDayString = null;

    DataFragmentAdapter adapterGet = this.adapter;
    EnergyEntity entityGet = this.entity;

    if ((dirtyFlags & 0x7L) != 0) {
      // Mask 0x5 is the entity or invalidate bit. An adapter-only change skips this block because
      // none of these values need the adapter.
      if ((dirtyFlags & 0x5L) != 0) {
        Integer chargedGet = null;
        Integer expendGet = null;
        if (entityGet != null) {
          currentValueInt = entityGet.getCurrentValue();
          chargedGet = entityGet.getCharged();
          expendGet = entityGet.getExpend();
        }
        // For example, charged 30 and expend 12 give "+30" and "-12".
        chargedGetString = "+" + chargedGet;
        expendGetString = "-" + expendGet;
      }
      // This line runs on every pass that reaches this block, including adapter-only changes; a
      // null entity or a null time unboxes to 0.
      long timeInMillisF = ViewDataBinding.safeUnbox(entityGet != null ? entityGet.getTime() : null);
      // With no adapter, the time string stays null and the date text is cleared.
      if (adapterGet != null) {
        adapterFormatTimeOfDayString = adapterGet.formatTimeOfDay(timeInMillisF);
      }
    }

    if ((dirtyFlags & 0x5L) != 0) {
      // A null entity leaves the progress at 0.
      ArcProgressView.setProgressIfChanged(this.progressView, currentValueInt);
      TextViewBindingAdapter.setText(this.expendText, expendGetString);
      TextViewBindingAdapter.setText(this.chargedText, chargedGetString);
    }
    if ((dirtyFlags & 0x7L) != 0) {
      TextViewBindingAdapter.setText(this.dateText, adapterFormatTimeOfDayString);
    }
  }
}
