/*
 * Fills a person row. setPerson and setHideAvatar store their value, set a dirty bit under the
 * lock and request a rebind. executeBindings then writes the name, the phone and the avatar's
 * visibility. Each view is written only when a bit that affects it is set, so changing the person
 * leaves the avatar alone and toggling the flag leaves the texts alone. The full-rebind bit is in
 * every mask, so the first pass after construction writes all three views.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.global.model.entity.PeoPleEntity;

public class DeviceAddPeopleItemBindingImpl extends DeviceAddPeopleItemBinding {

    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    public static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        // This is null because every view is found by binding tag. That fills slots 0 to 3, which
        // is why 4 is passed to mapBindings.
        viewIdMap = null;
    }

    /**
     * All bits start set, so hasPendingBindings() reports pending work until the first executeBindings().
     */
    public long mDirtyFlags = -1L;
    public final ConstraintLayout rootLayout;

    public DeviceAddPeopleItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    @Override
    public void setPerson(PeoPleEntity person) {
        this.mPerson = person;
        synchronized (this) {
            // Bit layout: 1 is hideAvatar, 2 is person, 4 is the full rebind set by invalidateAll.
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void setHideAvatar(Boolean hideAvatar) {
        this.mHideAvatar = hideAvatar;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.hideAvatar);
        super.requestRebind();
    }

    @Override
  public void invalidateAll() {
        synchronized (this) {
            // Assigning drops any pending bits 1 and 2, but their views are still written because
            // bit 4 is in both masks that executeBindings tests.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Boolean hideAvatar = this.mHideAvatar;
        PeoPleEntity person = this.mPerson;
        // 0 equals View.VISIBLE, which is kept whenever the flag is false or null.
        int avatarVisibility = 0;
        // Mask 5 covers hideAvatar and full rebind. After invalidateAll alone, 4 & 5 = 4, so
        // visibility is applied. After only setPerson, 2 & 5 = 0, so the avatar is left as it was.
        long hideAvatarDirty = dirtyFlags & 5L;
        if (hideAvatarDirty != 0L) {
            // safeUnbox turns a null Boolean into false, so setHideAvatar(null) shows the avatar.
            // Example: setHideAvatar(true) sets the flags to 1, and 1 & 5 = 1, so hidden is true
            // and the avatar becomes GONE.
            boolean hidden = ViewDataBinding.safeUnbox(hideAvatar);
            if (hideAvatarDirty != 0L) {
                dirtyFlags |= hidden ? 16L : 8L;
            }
            if (hidden) {
                avatarVisibility = View.GONE;
            }
        }
        String personName = null;
        // Mask 6 covers person (2) and full rebind (4). After setHideAvatar alone, 1 & 6 = 0, so
        // the texts are not rewritten.
        long personDirty = 6L & dirtyFlags;
        String personPhone;
        // If person is null while this bit is set, both strings stay null, so the row's name and
        // phone are cleared.
        if (personDirty != 0L && person != null) {
            personPhone = person.getPhone();
            personName = person.getName();
        } else {
            personPhone = null;
        }
        if ((dirtyFlags & 5L) != 0L) {
            this.avatar.setVisibility(avatarVisibility);
        }
        if (personDirty != 0L) {
            TextViewBindingAdapter.setText(this.name, personName);
            TextViewBindingAdapter.setText(this.phone, personPhone);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    /**
     * Slot 0 is the root, and slots 1 to 3 are the avatar, name and phone. The order of the casts
     * must match the parent constructor's parameters.
     */
    public DeviceAddPeopleItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RyImageView) bindings[1]
            , (RyTextView) bindings[2]
            , (RyTextView) bindings[3]
            );
        this.avatar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.name.setTag(null);
        this.phone.setTag(null);
        setRootTag(root);
        // This leaves bit 4 set, so the first executeBindings fills every view even if no variable
        // has been set.
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // BR.item is the id for the person. The two ids are checked in turn, and an unknown id
        // returns false.
        if (BR.item == variableId) {
            setPerson((PeoPleEntity) variable);
        } else if (BR.hideAvatar == variableId) {
            setHideAvatar((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
