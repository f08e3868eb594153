/*
 * Builds the photo chooser item binding from an inflated view, with the root in slot 0 and three
 * image views found by id in slots 1 to 3. It binds no data: invalidateAll flags a rebind,
 * executeBindings clears the flag, and setVariable accepts nothing.
 */
package com.ralvalia.groot.device.ui.databinding;

import com.ralvalia.groot.device.ui.R;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


public class DeviceChooserPhotoItemBindingImpl extends DeviceChooserPhotoItemBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_previous, 1);
        sViewsWithIds.put(R.id.image_theme, 2);
        sViewsWithIds.put(R.id.image_next, 3);
    }
    // views
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public DeviceChooserPhotoItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root, followed by the previous, theme and next images.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public DeviceChooserPhotoItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order matches the base parameters next, previous, theme: slot 3 is image_next, slot
        // 1 is image_previous and slot 2 is image_theme.
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[3]
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is reset before setRootTag ties this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Any nonzero value keeps hasPendingBindings true until the scheduled executeBindings runs.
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
        return false;
    }
}
