/*
 * Binds a HeartRateEntity and a DataFragmentAdapter onto a heart-rate card: the current rate in a
 * digit view, maximum and minimum texts with a "bpm" suffix, and a time-of-day text. The entity
 * reports single properties, so onChangeEntity sets one bit per property and executeBindings reads
 * and writes only what those bits reach. Each value has a mask made of its own bit, the entity bit
 * and the everything bit. When that mask is hit, the value is read and a branch bit records
 * whether it is zero, which picks a "- -" placeholder over the number.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.main.model.entity.HeartRateEntity;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;

public class MainItemRateBindingImpl extends MainItemRateBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 5 to 10 hold views without binding expressions; slots 0 to 4 are the tagged views the
     * constructor unpacks.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.H, 5);
        sViewsWithIds.put(R.id.U0, 6);
        sViewsWithIds.put(R.id.m, 7);
        sViewsWithIds.put(R.id.R0, 8);
        sViewsWithIds.put(R.id.M0, 9);
        sViewsWithIds.put(R.id.O0, 10);
    }

    // Dirty bits: 0x1 entity, 0x2 adapter, 0x4 rate time, 0x8 rate value, 0x10 max value,
    // 0x20 min value, 0x40 everything; higher bits pick the text branches.
    public long mDirtyFlags = 0xffffffffffffffffL;
    public final RyTextView dateView;
    public final RyTextView maxValueView;
    public final RyTextView minValueView;

    public MainItemRateBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    @Override
    public void setAdapter(DataFragmentAdapter adapter) {
        // The adapter is not observed; a new adapter sets 0x2, which only the time mask 0x47
        // includes, so only dateView is rewritten.
        this.adapter = adapter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }

    @Override
    public void setEntity(HeartRateEntity entity) {
        // Registering in slot 0 ties the entity's property notifications to onFieldChange;
        // replacing the entity moves the registration to the new object.
        updateRegistration(0, entity);
        this.entity = entity;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.entity);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 lies in every value mask (0x47, 0x49, 0x51, 0x61), so the pass after this
            // rewrites all four views.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    /**
     * BR._all marks the whole entity. The other ids each mark one property, so only the views using
     * that property are rebound.
     */
    public final boolean onChangeEntity(HeartRateEntity entity, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
                return true;
            }
        }
        if (fieldId == BR.rateTime) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
                return true;
            }
        }
        if (fieldId == BR.rateValue) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
                return true;
            }
        }
        if (fieldId == BR.maxValue) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
                return true;
            }
        }
        if (fieldId == BR.minValue) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock lets changes made during this pass collect for
            // the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        HeartRateEntity entity = this.entity;
        DataFragmentAdapter adapter = this.adapter;
        int entityRateValue = 0;
        int entityMaxValue = 0;
        int entityMinValue = 0;
        boolean entityRateValueZero = false;
        boolean entityMaxValueZero = false;
        boolean entityMinValueZero = false;
        long entityRateTime = 0L;

        // 0x7f covers every input bit; branch bits from 0x80 up are set only here, on the local
        // copy.
        if ((dirtyFlags & 0x7fL) != 0L) {
            // 0x51 is entity, max value or everything; a null entity leaves the maximum at 0,
            // which takes the placeholder branch.
            if ((dirtyFlags & 0x51L) != 0L) {
                if (entity != null) {
                    entityMaxValue = entity.getMaxValue();
                }
                entityMaxValueZero = entityMaxValue == 0;
                // 0x200 (non-zero) lets the "bpm" text be built below; a zero maximum sets 0x400
                // and is shown as the placeholder instead.
                if ((dirtyFlags & 0x51L) != 0L) {
                    if (entityMaxValueZero) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
            }

            // 0x49 is entity, rate value or everything; 0x80 marks a non-zero rate and 0x100 a
            // zero one.
            if ((dirtyFlags & 0x49L) != 0L) {
                if (entity != null) {
                    entityRateValue = entity.getRateValue();
                }
                entityRateValueZero = entityRateValue == 0;
                if ((dirtyFlags & 0x49L) != 0L) {
                    if (entityRateValueZero) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
            }

            // 0x47 adds the adapter bit, because the formatted time needs the rate time even when
            // only the adapter changed; a null entity keeps 0L.
            if ((dirtyFlags & 0x47L) != 0L && entity != null) {
                entityRateTime = entity.getRateTime();
            }

            // 0x61 is entity, min value or everything; 0x800 marks a non-zero minimum and 0x1000 a
            // zero one.
            if ((dirtyFlags & 0x61L) != 0L) {
                if (entity != null) {
                    entityMinValue = entity.getMinValue();
                }
                entityMinValueZero = entityMinValue == 0;
                if ((dirtyFlags & 0x61L) != 0L) {
                    if (entityMinValueZero) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
            }
        }

        // Without an adapter the time text stays null.
        String adapterObtainTimeString = (dirtyFlags & 0x47L) != 0L && adapter != null
                ? adapter.formatTimeOfDay(entityRateTime) : null;
        // Example: a maximum of 142 sets 0x200 and gives "142bpm"; a rate of 0 sets 0x100, leaves
        // the text null here, and the check below turns it into "- -".
        String entityRateValueText = (dirtyFlags & 0x80L) != 0L ? String.valueOf(entityRateValue) : null;
        String entityMaxValue_dot_concat_bpm = (dirtyFlags & 0x200L) != 0L ? String.valueOf(entityMaxValue) + "bpm" : null;
        String entityMinValue_dot_concat_bpm = (dirtyFlags & 0x800L) != 0L ? String.valueOf(entityMinValue) + "bpm" : null;

        // When the rate mask is clear the text is reset to null; it is not written then either, as
        // the setText below uses the same mask.
        if ((dirtyFlags & 0x49L) != 0L) {
            if (entityRateValueZero) {
                entityRateValueText = "- -";
            }
        } else {
            entityRateValueText = null;
        }
        if ((dirtyFlags & 0x51L) != 0L) {
            if (entityMaxValueZero) {
                entityMaxValue_dot_concat_bpm = "- -bpm";
            }
        } else {
            entityMaxValue_dot_concat_bpm = null;
        }
        // The maximum's rule folded into one expression: a minimum of 0 or a null entity shows "-
        // -bpm", and 55 shows "55bpm".
        String minValueText = (dirtyFlags & 0x61L) != 0L
                ? (entityMinValueZero ? "- -bpm" : entityMinValue_dot_concat_bpm) : null;

        // Each view is written only when its own mask is hit, so a rate-value change touches
        // digitView alone.
        if ((dirtyFlags & 0x47L) != 0L) {
            TextViewBindingAdapter.setText(this.dateView, adapterObtainTimeString);
        }
        if ((dirtyFlags & 0x51L) != 0L) {
            TextViewBindingAdapter.setText(this.maxValueView, entityMaxValue_dot_concat_bpm);
        }
        if ((dirtyFlags & 0x61L) != 0L) {
            TextViewBindingAdapter.setText(this.minValueView, minValueText);
        }
        if ((dirtyFlags & 0x49L) != 0L) {
            TextViewBindingAdapter.setText(this.digitView, entityRateValueText);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown variable ids return false; a known id with a value of the wrong type fails the
        // cast.
        boolean variableSet = true;
        if (BR.adapter == variableId) {
            setAdapter((DataFragmentAdapter) variable);
        } else if (BR.entity == variableId) {
            setEntity((HeartRateEntity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is observed, matching the local field count of 1 passed to the base
        // constructor.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeEntity((HeartRateEntity) object, fieldId);
    }

    public MainItemRateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (Guideline) bindings[7]
            , (RyImageView) bindings[5]
            , (RyShadowLayout) bindings[0]
            , (RyTextView) bindings[9]
            , (RyTextView) bindings[10]
            , (RyTextView) bindings[8]
            , (RyTextView) bindings[6]
            , (RyTextViewDigit) bindings[2]
            );
        // Slots 1, 3 and 4 are the date, maximum and minimum views this class keeps; the other
        // slots go to the base class.
        this.dateView = (RyTextView) bindings[1];
        this.dateView.setTag(null);
        this.maxValueView = (RyTextView) bindings[3];
        this.maxValueView.setTag(null);
        this.minValueView = (RyTextView) bindings[4];
        this.minValueView.setTag(null);
        // Clearing the tags drops the binding markers once the views are placed.
        this.shadowLayout.setTag(null);
        this.digitView.setTag(null);
        setRootTag(root);
        // Construction ends with every view marked for the first pass.
        invalidateAll();
    }
}
