/*
 * Shows an ImageStyle's name in a list item. setStyle stores the style, sets bit 1 under the lock
 * and requests a rebind, and executeBindings then writes the name into nameText. invalidateAll
 * sets bit 2, which the same mask covers, so the first pass writes the text even before any style
 * is set.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.model.entity.ImageStyle;
import com.ralvalia.groot.device.ui.BR;
import com.ralvalia.groot.device.ui.R;

public class DeviceAestheticStyleItemBindingImpl extends DeviceAestheticStyleItemBinding {

    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    public static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.style_bg, 2);
        // The root (slot 0) and nameText (slot 1) are found by binding tag. These two ids fill
        // slots 2 and 3, giving the 4 passed to mapBindings.
        viewIdMap.put(R.id.style_selected_image, 3);
    }

    public long mDirtyFlags = -1L;
    public final RyLinearLayout rootLayout;
    public final RyTextView nameText;

    public DeviceAestheticStyleItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }

    @Override
    public void setStyle(ImageStyle style) {
        this.mStyle = style;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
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
        String styleName = null;
        ImageStyle style = this.mStyle;
        // Mask 3 is style (1) or full rebind (2). setStyle(null) gives 1 & 3 = 1 with styleName
        // null, so the text is cleared.
        long styleDirty = dirtyFlags & 3L;
        if (styleDirty != 0L && style != null) {
            styleName = style.getName();
        }
        if (styleDirty != 0L) {
            TextViewBindingAdapter.setText(this.nameText, styleName);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    public DeviceAestheticStyleItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 2 and 3 are the two image views. The root and nameText in slots 0 and 1 are held
        // by this class.
        super(bindingComponent, root, 0
            , (RyImageView) bindings[2]
            , (RyImageView) bindings[3]
            );
        this.rootLayout = (RyLinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (RyTextView) bindings[1];
        this.nameText.setTag(null);
        setRootTag(root);
        // This leaves bit 2 set, so the first executeBindings writes nameText.
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // BR.item is this layout's id for the style, and any other id returns false.
        if (BR.item == variableId) {
            setStyle((ImageStyle) variable);
            return true;
        }
        return false;
    }
}
