/*
 * Implements the choose-device item binding for a layout made of a root plus two id-mapped image
 * views, but it binds no data: the three setters keep nothing and setVariable accepts no id. Its
 * flag cycle is the plain one, where invalidateAll marks a pending rebind and executeBindings
 * clears it.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.adapter.ChooseDeviceAdapter;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.model.DeviceDial;

public class DeviceChooseDeviceItemBindingImpl extends DeviceChooseDeviceItemBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.gradient_image, 1);
        sViewsWithIds.put(R.id.select_image, 2);
    }
    // views
    public final com.ralvalia.groot.base.ui.widgets.RyConstaintLayout rootLayout;

    public DeviceChooseDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root at 0 and the two id-mapped images at 1 and 2, passed to the base
        // constructor in that order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public DeviceChooseDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.StrokeImageView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[2]
            );
        this.rootLayout = (com.ralvalia.groot.base.ui.widgets.RyConstaintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets a nonzero flag, so hasPendingBindings stays true until the scheduled executeBindings
     * clears it.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
    public void setAdapter(ChooseDeviceAdapter Adapter) {
    }

    @Override
    public void setSurfaceInfo(DeviceDial.SurfaceInfo SurfaceInfo) {
    }

    @Override
    public void setPosition(Integer Position) {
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
        // Always false, so assigning any variable through the generic path leaves this binding
        // unchanged.
        return false;
    }
}
