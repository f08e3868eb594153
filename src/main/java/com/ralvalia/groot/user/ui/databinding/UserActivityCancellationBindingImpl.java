/*
 * Binds the cancellation layout, which is rooted in a scroll view. mapBindings fills a six-slot
 * array from the id table, and the constructor casts five entries for the parent. It then re-tags
 * the root with this binding and schedules the first rebind. With no variables or observed fields,
 * rebinding only clears a single dirty flag.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.user.ui.R;

public class UserActivityCancellationBindingImpl extends UserActivityCancellationBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * For example, R.id.password_input maps to 4, so bindings[4] is cast to RyPasswdInputView and
     * stored as passwordInput.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // binding index of each view that has an id
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.subtitle_text, 2);
        sViewsWithIds.put(R.id.header_text, 3);
        sViewsWithIds.put(R.id.password_input, 4);
        sViewsWithIds.put(R.id.content_text, 5);
    }
    public final com.ralvalia.groot.base.ui.widgets.RyNestedScrollView rootScrollView;

    public UserActivityCancellationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root at slot 0 and the five ids above at slots 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public UserActivityCancellationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.user.widgets.RyPasswdInputView) bindings[4]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[3]
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[2]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[5]
            );
        this.rootScrollView = (com.ralvalia.groot.base.ui.widgets.RyNestedScrollView) bindings[0];
        // The root's tag is cleared before setRootTag puts this binding there.
        this.rootScrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Every id is accepted and the value is ignored, since nothing here stores variables.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // After this, hasPendingBindings returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
