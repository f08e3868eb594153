/*
 * Binds the verification layout, whose root is a scroll view. Its constructor maps views by id
 * into a five-slot array and passes them to the parent. It then clears the tag on the root view
 * from slot 0, calls setRootTag and requests a first rebind. With no variables or observed fields,
 * rebinding only clears one dirty bit.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.user.ui.R;

public class UserAccountVerificationBindingImpl extends UserAccountVerificationBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers do not follow field order: descriptionText comes from R.id.content_text at slot
     * 4, and codeInput comes from slot 3.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // binding index of each view that has an id
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.header_text, 2);
        sViewsWithIds.put(R.id.code_input, 3);
        sViewsWithIds.put(R.id.content_text, 4);
    }
    public final com.ralvalia.groot.base.ui.widgets.RyNestedScrollView rootScrollView;

    public UserAccountVerificationBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public UserAccountVerificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[2]
            , (com.ralvalia.groot.base.ui.widgets.FeatureTitleBar) bindings[1]
            , (com.ralvalia.groot.base.ui.widgets.RyTextView) bindings[4]
            , (com.ralvalia.groot.base.ui.widgets.VerifiCodeInputView) bindings[3]
            );
        this.rootScrollView = (com.ralvalia.groot.base.ui.widgets.RyNestedScrollView) bindings[0];
        // The tag is cleared before setRootTag stores this binding on the root view.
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
                // Returns true until executeBindings resets the flags, including straight after
                // construction.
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
        // Returns false because no observable fields are registered; the parent was given a local
        // field count of 0.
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
