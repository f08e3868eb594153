/*
 * Binds the people list layout, whose only mapped view is the root ConstraintLayout. With both
 * lookup tables null, mapBindings fills a one-slot array holding the root. The constructor clears
 * the root's tag and calls invalidateAll. The binding pass only resets the dirty flags, and
 * setVariable rejects every id.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.viewmodel.PeopleListViewModel;

public class DeviceActivityPeopleListBindingImpl extends DeviceActivityPeopleListBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Null tables mean there are no included layouts and no views located by id.
        sViewsWithIds = null;
    }

    public final ConstraintLayout rootLayout;
    // State change on data bind flag.
    public long mDirtyFlags = -1L;

    public DeviceActivityPeopleListBindingImpl(final DataBindingComponent bindingComponent, final View root) {
        // 1 slot: index 0 is the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    public DeviceActivityPeopleListBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings return true until the next pass.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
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
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }


    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flags is the whole pass, so hasPendingBindings returns false
            // afterwards.
            mDirtyFlags = 0;
        }
    }
    @Override
    public void setViewModel(final PeopleListViewModel ViewModel) {
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, including the view model's.
        return false;
    }
}
