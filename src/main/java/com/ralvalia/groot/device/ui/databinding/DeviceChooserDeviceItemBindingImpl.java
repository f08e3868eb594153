/*
 * Fills the chooser item binding from an inflated view: the root sits in slot 0, and the subtitle,
 * title, divider and recycler view are found by id into slots 1 to 4. The layout has no variables,
 * so setVariable rejects every id and executeBindings only clears the flag that invalidateAll sets
 * in the constructor.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.R;

public class DeviceChooserDeviceItemBindingImpl extends DeviceChooserDeviceItemBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.subtitle_text, 1);
        sViewsWithIds.put(R.id.title_text, 2);
        sViewsWithIds.put(R.id.view_divider, 3);
        sViewsWithIds.put(R.id.device_recycler_view, 4);
    }
    // views
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public DeviceChooserDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: one for the root and four for the id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public DeviceChooserDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base parameter order: recycler view (4), subtitle (1), title
        // (2), divider (3).
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.RyRecyclerView) bindings[4]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[2]
            , (android.view.View) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The shown code uses this flag only as nonzero, which keeps hasPendingBindings true until
     * executeBindings.
     */
    public void invalidateAll() {
        synchronized(this) {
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
        // Always false, because this binding declares no variables.
        return false;
    }
}
