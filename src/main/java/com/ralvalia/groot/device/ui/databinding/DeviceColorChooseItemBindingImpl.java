/*
 * Builds the color choice item binding from an inflated view: slot 0 is the root layout, and slots
 * 1 and 2 are the background and selection images found by id. No variables exist, so the only
 * state is the dirty flag, set by invalidateAll and cleared by executeBindings.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.R;

public class DeviceColorChooseItemBindingImpl extends DeviceColorChooseItemBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.color_background_image, 1);
        sViewsWithIds.put(R.id.color_select_image, 2);
    }
    // views
    public final com.ralvalia.groot.base.ui.widgets.RyConstaintLayout rootLayout;

    public DeviceColorChooseItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root, color_background_image and color_select_image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public DeviceColorChooseItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes the background image and slot 2 the selection image, matching the base
        // constructor's order.
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[2]
            );
        this.rootLayout = (com.ralvalia.groot.base.ui.widgets.RyConstaintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets 0x2, but executeBindings tests no bit, so any nonzero value leads to the same empty
     * pass.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
    public boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
