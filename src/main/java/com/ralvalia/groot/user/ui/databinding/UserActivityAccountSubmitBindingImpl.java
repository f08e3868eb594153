/*
 * Binds the submit layout, whose root is a ConstraintLayout. The constructor maps the root and
 * three views with ids into a four-slot array, and passes the views to the parent. It then tags
 * the root with this binding and schedules a rebind. As no variables or observed fields exist, the
 * rebind cycle only sets and clears one dirty flag.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.user.ui.R;

public class UserActivityAccountSubmitBindingImpl extends UserActivityAccountSubmitBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * submit_icon, hint_text and submit_text take slots 1 to 3, and the parent's parameters follow
     * that same order.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // binding index of each view that has an id
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.submit_icon, 1);
        sViewsWithIds.put(R.id.hint_text, 2);
        sViewsWithIds.put(R.id.submit_text, 3);
    }
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public UserActivityAccountSubmitBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public UserActivityAccountSubmitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.RyImageView) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[2]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough, since executeBindings has no expressions to track separately.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only resets the flag; the views keep whatever the layout set.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
