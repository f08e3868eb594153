/*
 * Binds the attention layout, which is rooted in a scroll view. mapBindings fills a four-slot
 * array using the id table, with slot 0 as the root. The constructor casts the entries, tags the
 * root with this binding and calls invalidateAll, which schedules a first rebind. Since nothing is
 * bound, rebinding just clears the dirty flag.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.user.ui.R;

public class UserActivityAccountAttentionBindingImpl extends UserActivityAccountAttentionBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // binding index of each view that has an id
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.subtitle_text, 2);
        sViewsWithIds.put(R.id.content_text, 3);
    }
    public final com.ralvalia.groot.base.ui.widgets.RyNestedScrollView rootScrollView;

    public UserActivityAccountAttentionBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public UserActivityAccountAttentionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[2]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[3]
            );
        this.rootScrollView = (com.ralvalia.groot.base.ui.widgets.RyNestedScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the single dirty bit under the same lock that executeBindings takes, so a reset
            // and a new invalidation do not interleave.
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
        // Accepts any variable id and ignores the value; no variable is stored.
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
            // No view is updated here; the pass only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
