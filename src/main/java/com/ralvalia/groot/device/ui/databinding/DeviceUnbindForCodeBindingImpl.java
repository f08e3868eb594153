/*
 * Concrete binding for the unbind-by-code screen. mapBindings fills seven slots, one for the root
 * ConstraintLayout and six for the views listed in sViewsWithIds, and the constructor passes six
 * of them to the base class by slot. invalidateAll marks a single flag, and executeBindings clears
 * it without writing to any view.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.device.ui.R;

public class DeviceUnbindForCodeBindingImpl extends DeviceUnbindForCodeBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Id-to-slot map: titleBar 1, subtitleText 2, infoText 3, actionText 4, codeInput 5,
        // hintText 6. Slot 0 is the root found by tag, which is why 7 slots are requested.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.subtitleText, 2);
        sViewsWithIds.put(R.id.infoText, 3);
        sViewsWithIds.put(R.id.actionText, 4);
        sViewsWithIds.put(R.id.codeInput, 5);
        sViewsWithIds.put(R.id.hintText, 6);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DeviceUnbindForCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public DeviceUnbindForCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order here differs from the id map order. Example: hintText comes from slot 6
        // but is the first view argument, so both this list and the map must change together.
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[6]
            , (com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView) bindings[5]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[4]
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // The root is taken from slot 0, and its tag is cleared once the reference is held.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only flag set here; any nonzero value makes hasPendingBindings
                // return true.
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
    public void setViewModel(@Nullable com.ralvalia.groot.device.ui.UnBindForCodeViewModel ViewModel) {
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // A pass only resets the flags to zero.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
