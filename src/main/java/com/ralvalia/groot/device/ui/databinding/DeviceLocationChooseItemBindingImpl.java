/*
 * Concrete binding for the location-choice item. It locates the root RyConstaintLayout and two
 * id-mapped children through mapBindings and hands the children to the base constructor. No
 * variables exist, so setVariable rejects every id, and executeBindings only clears the dirty flag
 * that invalidateAll set.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.R;

public class DeviceLocationChooseItemBindingImpl extends DeviceLocationChooseItemBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps view ids to slots in the bindings array: watchBandView to 1 and locationImage to 2.
        // Slot 0 is the root, so mapBindings is asked for 3 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.watchBandView, 1);
        sViewsWithIds.put(R.id.locationImage, 2);
    }
    @NonNull
    public final com.ralvalia.groot.base.ui.widgets.RyConstaintLayout mboundView0;

    public DeviceLocationChooseItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public DeviceLocationChooseItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.device.view.WatchBandView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[2]
            );
        // The root has no id entry, so it is found by its binding tag; the tag is cleared once the
        // reference is held.
        this.mboundView0 = (com.ralvalia.groot.base.ui.widgets.RyConstaintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses; with no variables to write, a pass
                // merely clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Clearing the flags makes hasPendingBindings return false until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected because the layout declares none.
        return false;
    }
}
