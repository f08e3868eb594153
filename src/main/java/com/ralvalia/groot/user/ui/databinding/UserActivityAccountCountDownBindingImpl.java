/*
 * Binds the count-down layout. Its constructor maps the scroll-view root and three views with ids
 * into a four-slot array, and passes the typed views to the parent. It then tags the root with
 * this binding and requests the first rebind. There are no variables or observed fields, so the
 * dirty flag is the only state the rebind cycle touches.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.user.ui.R;

public class UserActivityAccountCountDownBindingImpl extends UserActivityAccountCountDownBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // binding index of each view that has an id
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.subtitle_text, 2);
        // R.id.content_text fills slot 3, which the parent stores as countDownText.
        sViewsWithIds.put(R.id.content_text, 3);
    }
    public final com.ralvalia.groot.base.ui.widgets.RyNestedScrollView rootScrollView;

    public UserActivityAccountCountDownBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public UserActivityAccountCountDownBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[2]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[3]
            );
        this.rootScrollView = (com.ralvalia.groot.base.ui.widgets.RyNestedScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        setRootTag(root);
        // Sets the flag to 1, so hasPendingBindings reports true until the first executeBindings.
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
                // A nonzero flag means a rebind is pending; the lock keeps this read consistent
                // with invalidateAll and executeBindings.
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
        // There are no observed fields, so no change is ever reported as needing a rebind.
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
}
