/*
 * Concrete binding for the data layout, built the same way as MainEditCardBindingImpl. Two view
 * IDs map to slots 1 and 2, mapBindings fills a three-slot array whose slot 0 is the root, and
 * dirty flags record whether executeBindings still has to run.
 */
package com.ralvalia.groot.main.ui.databinding;

import com.ralvalia.groot.main.ui.BR;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyNestedScrollView;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.viewmodel.DataViewModel;

public class MainFraDataBindingImpl extends MainFraDataBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // R.id.q fills slot 1, which the constructor casts to FrameLayout, and R.id.V fills slot
        // 2, the recycler view.
        sViewsWithIds.put(R.id.q, 1);
        sViewsWithIds.put(R.id.V, 2);
    }
    // views
    public final RyNestedScrollView mboundView0;

    public MainFraDataBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public MainFraDataBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (RyRecyclerView) bindings[2]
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
                // Marks the layout dirty, so hasPendingBindings returns true until the scheduled
                // executeBindings clears the flags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the viewModel variable is accepted. Any other ID returns false.
        if (BR.viewModel == variableId) {
            bindViewModel((DataViewModel) variable);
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
    public void bindViewModel(DataViewModel viewModel) {
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing under the lock keeps hasPendingBindings consistent with concurrent
            // invalidateAll calls.
            mDirtyFlags = 0;
        }
    }
}
