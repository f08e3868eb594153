/*
 * Fills a permission list item from a PermissionsEntity: the title and content are copied into
 * their text views, and the status view shows one of two string resources chosen by
 * getPerIsOpen(). setPermissions stores the entity, sets a dirty bit and requests a rebind.
 * executeBindings later snapshots the bits and writes all three texts. No observable fields are
 * tracked, so a change inside the entity shows only after setPermissions or invalidateAll runs
 * again.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.model.entity.PermissionsEntity;
import com.ralvalia.groot.user.ui.BR;
import com.ralvalia.groot.user.ui.R;

public class UserPerManagerItemBindingImpl extends UserPerManagerItemBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only slot 4, the image view, is found by view id; the constructor reads slots 0 to 3 as
        // well.
        sViewsWithIds.put(R.id.f1, 4);
    }
    // views
    public final RyShadowLayout mboundView0;

    public UserPerManagerItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public UserPerManagerItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (RyImageView) bindings[4]
            , (RyTextView) bindings[2]
            , (RyTextView) bindings[3]
            , (RyTextView) bindings[1]
            );
        this.mboundView0 = (RyShadowLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.contentView.setTag(null);
        this.statusView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks full invalidation and bit 0x1 a new entity; the mask 0x3 in
                // executeBindings catches either one.
                mDirtyFlags = 0x2L;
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
    public void setPermissions(PermissionsEntity Permissions) {
        this.mPermissions = Permissions;
        synchronized(this) {
            // Bit 0x1 is ORed in, so it joins a pending full invalidation rather than replacing
            // it.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.permissions);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are snapshotted and cleared under the lock, so a setPermissions call that
            // lands after this read leaves its bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String javaLangStringValueTitle = null;
        String javaLangStringValueContent = null;
        PermissionsEntity permissions = mPermissions;
        String statusViewAndroidContentResResourcesGetString = null;
        boolean perIsOpen = false;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null entity leaves title and content null and perIsOpen false. Example:
                // setPermissions(null) makes the status text the Z0 string and passes null for the
                // other two texts.
                if (permissions != null) {
                    // read permissions.getTitle()
                    javaLangStringValueTitle = permissions.getTitle();
                    // read permissions.getPerIsOpen()
                    perIsOpen = permissions.getPerIsOpen();
                    // read permissions.getContent()
                    javaLangStringValueContent = permissions.getContent();
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    // Records which branch of perIsOpen applies in the local copy of the flags
                    // only; mDirtyFlags is untouched, and nothing later in this method reads bits
                    // 0x4 or 0x8.
                    if(perIsOpen) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

                // read permissions.perIsOpen ? string K0 : string Z0
                statusViewAndroidContentResResourcesGetString = perIsOpen ? statusView.getResources().getString(R.string.K0) : statusView.getResources().getString(R.string.Z0);
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // All three texts are written together whenever either bit is set; none is updated
                // on its own.
                TextViewBindingAdapter.setText(this.contentView, javaLangStringValueContent);
                TextViewBindingAdapter.setText(this.statusView, statusViewAndroidContentResResourcesGetString);
                TextViewBindingAdapter.setText(this.titleView, javaLangStringValueTitle);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): permissions
        flag 1 (0x2L): null
        flag 2 (0x4L): permissions.perIsOpen is false
        flag 3 (0x8L): permissions.perIsOpen is true
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.permissions is accepted; any other id returns false and leaves the binding
        // unchanged.
        if (BR.permissions == variableId) {
            setPermissions((PermissionsEntity) variable);
            return true;
        }
        return false;
    }
}
