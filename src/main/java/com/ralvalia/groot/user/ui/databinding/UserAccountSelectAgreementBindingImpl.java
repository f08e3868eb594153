/*
 * Builds the binding for the agreement layout. mapBindings fills an array indexed by the id table
 * below, the typed entries go to the parent constructor, and the root is tagged with this binding.
 * Nothing is bound, so the rebind cycle only sets and clears a single dirty bit.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.user.ui.R;

public class UserAccountSelectAgreementBindingImpl extends UserAccountSelectAgreementBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id maps to a slot in the mapped array. For example, R.id.agreement_check_box gives 5,
     * so bindings[5] becomes agreementCheckBox; slot 0 holds the root.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // binding index of each view that has an id
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.subtitle_text, 2);
        sViewsWithIds.put(R.id.agreement_container, 3);
        sViewsWithIds.put(R.id.content_text, 4);
        sViewsWithIds.put(R.id.agreement_check_box, 5);
    }
    public final android.widget.RelativeLayout rootLayout;

    public UserAccountSelectAgreementBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Size 6 covers the root slot plus the five ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public UserAccountSelectAgreementBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.RyCheckBox) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[2]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[4]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root view with this binding so it can be looked up from the view later.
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
            // No variables exist, so the value is ignored and any id is reported as set.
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
