/*
 * Binds a StepEntity to a step list item, filling the step count, distance and target text views.
 * Changes are tracked as bits in mDirtyFlags. setEntity and onChangeEntity set bits under the
 * object lock, and executeBindings takes a copy, clears the field, and writes only the views whose
 * bits are set. invalidateAll sets 0x20, which every mask in executeBindings tests, so a full pass
 * refreshes all three views.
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
import com.ralvalia.groot.main.model.entity.StepEntity;
import com.ralvalia.groot.main.ui.BR;
import com.ralvalia.groot.main.ui.R;

public class MainItemStepBindingImpl extends MainItemStepBinding
{

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    public final RyTextView distanceView;
    public final RyTextView targetView;

    static
    {
        sIncludes = null;
        // Slots 4 to 8 are the views looked up by id; together with slots 0 to 3 they make the 9
        // slots that mapBindings is asked to fill.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.L, 4);
        sViewsWithIds.put(R.id.k1, 5);
        sViewsWithIds.put(R.id.m, 6);
        sViewsWithIds.put(R.id.M0, 7);
        sViewsWithIds.put(R.id.O0, 8);
    }

    public MainItemStepBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public MainItemStepBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 reserves observable slot 0, which setEntity registers the
        // entity into and onFieldChange dispatches on.
        super(bindingComponent, root, 1
            , (Guideline) bindings[6]
            , (RyImageView) bindings[4]
            , (RyShadowLayout) bindings[0]
            , (RyTextView) bindings[7]
            , (RyTextView) bindings[8]
            , (RyTextViewDigit) bindings[1]
            , (RyTextView) bindings[5]
            );
        this.distanceView = (RyTextView) bindings[2];
        this.distanceView.setTag(null);
        this.targetView = (RyTextView) bindings[3];
        this.targetView.setTag(null);
        this.shadowLayout.setTag(null);
        this.stepCountView.setTag(null);
        setRootTag(root);
        // Called last, once every view field is assigned, so the first rebind can write to all of
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x20 appears in all four masks, so the next pass writes every view even when
                // the entity is null: step "0", target "0" plus its unit, and distance null.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.entity == variableId) {
            setEntity((StepEntity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setEntity(StepEntity Entity) {
        // Registering in slot 0 makes later property changes on the entity arrive at onFieldChange
        // with localFieldId 0.
        updateRegistration(0, Entity);
        this.entity = Entity;
        synchronized(this) {
            // Bit 0x1 is in every mask, so swapping the entity rewrites all three views rather
            // than only one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.entity);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // A true return tells the base class that a rebind is needed; slot 0 is the only
                // slot this binding registers.
                return onChangeEntity((StepEntity) object, fieldId);
        }
        return false;
    }
    /**
     * Bits: 0x1 whole entity, 0x4 step, 0x8 distance, 0x10 target; any other
     * property schedules nothing.
     */
    public final boolean onChangeEntity(StepEntity Entity, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.step) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.distance) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.target) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step means a change that arrives during the pass
            // sets a fresh bit for a later pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StepEntity entity = this.entity;
        java.lang.String entityDistance = null;
        java.lang.String entityStepText = null;
        java.lang.String entityTargetText = null;

        // 0x3d is 0x1|0x4|0x8|0x10|0x20, covering every bit that one of the three views depends
        // on.
        if ((dirtyFlags & 0x3dL) != 0) {
            // Distance follows its own bit and stays null when the entity is null.
            if ((dirtyFlags & 0x29L) != 0) {
                if (entity != null) {
                    entityDistance = entity.getDistance();
                }
            }
            // Step text follows the step bit; a null entity shows "0".
            if ((dirtyFlags & 0x25L) != 0) {
                entityStepText = java.lang.String.valueOf((entity != null) ? entity.getStep() : 0);
            }
            // 0x31 is 0x1|0x10|0x20; for example, a target of 8000 gives "8000" followed by the p1
            // string.
            if ((dirtyFlags & 0x31L) != 0) {
                // target value followed by its unit text
                entityTargetText = java.lang.String.valueOf((entity != null) ? entity.getTarget() : 0)
                        + this.targetView.getResources().getString(R.string.p1);
            }
        }
        // Each write uses the same mask that computed its value, so a pass with only the step bit
        // 0x4 set updates stepCountView and leaves distance and target as they were.
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.distanceView, entityDistance);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.targetView, entityTargetText);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.stepCountView, entityStepText);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
