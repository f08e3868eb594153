/*
 * Concrete binding for the card-editing layout. sViewsWithIds assigns each view ID a slot,
 * mapBindings fills a six-slot array from the inflated tree, and the constructor hands the slots
 * to the superclass. Dirty flags track whether a rebind is pending: invalidateAll sets one,
 * executeBindings clears them, and hasPendingBindings reports them.
 */
package com.ralvalia.groot.main.ui.databinding;

import com.ralvalia.groot.main.ui.BR;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.viewmodel.EditCardViewModel;

public class MainEditCardBindingImpl extends MainEditCardBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 5 go to views found by ID. Slot 0 is the root, which is why mapBindings below
        // asks for six slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.q1, 1);
        sViewsWithIds.put(R.id.Z, 2);
        sViewsWithIds.put(R.id.Y, 3);
        sViewsWithIds.put(R.id.X, 4);
        sViewsWithIds.put(R.id.W, 5);
    }
    // views
    public final RyNestedScrollView mboundView0;

    public MainEditCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public MainEditCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order runs opposite to the parameter order: slot 5 becomes recyclerTop and slot 1
        // the title bar. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (RyRecyclerView) bindings[5]
            , (RyRecyclerView) bindings[4]
            , (RyShadowLayout) bindings[3]
            , (RyTextView) bindings[2]
            , (FeatureTitleBar) bindings[1]
            );
        this.mboundView0 = (RyNestedScrollView) bindings[0];
        // Clearing the root's tag and then calling setRootTag lets the framework find this binding
        // from the root view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single flag bit marks the layout dirty, and requestRebind then schedules
                // executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is accepted. Any other ID returns false so the caller knows
        // it was not set.
        if (BR.viewModel == variableId) {
            bindViewModel((EditCardViewModel) variable);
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
    public void bindViewModel(EditCardViewModel viewModel) {
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing under the lock keeps hasPendingBindings consistent with concurrent
            // invalidateAll calls. There are no view updates to apply here.
            mDirtyFlags = 0;
        }
    }
}
