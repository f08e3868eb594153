/*
 * Binds the account security layout, which is rooted in a RelativeLayout. The constructor fills a
 * seven-slot array through mapBindings and the id table, and casts six entries into the parent's
 * fields. It then clears and re-tags the root and schedules a first rebind. Nothing is bound, so
 * invalidateAll, hasPendingBindings and executeBindings only set, test and clear one dirty flag.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.user.ui.R;

public class UserActivityAccountSecurityBindingImpl extends UserActivityAccountSecurityBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids to array slots, with slot 0 kept for the root. For example, R.id.footer_text is 6,
     * so bindings[6] becomes footerText.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // binding index of each view that has an id
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.first_item, 2);
        sViewsWithIds.put(R.id.shadow_layout, 3);
        sViewsWithIds.put(R.id.second_item, 4);
        sViewsWithIds.put(R.id.third_item, 5);
        sViewsWithIds.put(R.id.footer_text, 6);
    }
    public final android.widget.RelativeLayout rootLayout;

    public UserActivityAccountSecurityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root plus six ids. An index equal to or above this count would not fit
        // the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public UserActivityAccountSecurityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.FeatureItemView) bindings[2]
            , (com.ralvalia.groot.base.ui.widgets.FeatureItemView) bindings[4]
            , (com.ralvalia.groot.base.ui.widgets.FeatureItemView) bindings[5]
            , (com.ralvalia.groot.base.ui.widgets.RyShadowLayout) bindings[3]
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[6]
            );
        // Slot 0 is the root view passed in, cast to the layout's root type.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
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
            // Any id is reported as set, and the value is discarded.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
