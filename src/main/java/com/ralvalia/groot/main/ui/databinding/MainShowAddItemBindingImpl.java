/*
 * Binding for the show-add item layout, which declares no variables. It maps five views and clears
 * the root's tag, and its rebind pass only resets the dirty flag. setVariable and onFieldChange
 * always return false, so pending work comes only from invalidateAll and ends with the next
 * executeBindings.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.ui.R;

public class MainShowAddItemBindingImpl extends MainShowAddItemBinding
{

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static
    {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 4 are found by id, and slot 0 is the root LinearLayout, giving the 5 slots
        // passed to mapBindings.
        sViewsWithIds.put(R.id.I, 1);
        sViewsWithIds.put(R.id.D, 2);
        sViewsWithIds.put(R.id.N0, 3);
        sViewsWithIds.put(R.id.g, 4);
    }

    public MainShowAddItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public MainShowAddItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast order must follow the base constructor's parameters: the action icon is slot 4,
        // the end icon slot 2 and the start icon slot 1.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (RyImageView) bindings[4]
            , (RyImageView) bindings[2]
            , (RyImageView) bindings[1]
            , (RyTextView) bindings[3]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding uses; it marks a pending pass until
                // executeBindings resets it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, since this layout has no variables.
        return false;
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
        synchronized(this) {
            // No view depends on data here, so resetting the flag is all the pass does.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
