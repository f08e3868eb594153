/*
 * Fills the phone guide binding from the inflated layout and sets one image that depends on the
 * locale. The constructor maps six slots and passes four id-mapped views to the superclass. It
 * keeps the root scroll view and the image view in its own fields, then calls invalidateAll. The
 * first executeBindings pass picks the Chinese or English guide drawable using
 * LocaleUtil.isChinese. There are no variables, so only another invalidateAll triggers a later
 * pass.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.SvTextView;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.lib.common.util.LocaleUtil;

public class DeviceActivityGuidePhoneBindingImpl extends DeviceActivityGuidePhoneBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Indexes 2 to 5 hold the views found by id. Index 0 is the root scroll view and index 1
        // is the image view, both read directly in the constructor.
        sViewsWithIds.put(R.id.guide_layout, 2);
        sViewsWithIds.put(R.id.title_bar, 3);
        sViewsWithIds.put(R.id.guide_tips, 4);
        sViewsWithIds.put(R.id.guide_content, 5);
    }

    public final NestedScrollView scrollView;
    public final RyImageView imageView;
    // State change on data bind flag.
    public long mDirtyFlags = -1L;

    public DeviceActivityGuidePhoneBindingImpl(final DataBindingComponent bindingComponent, final View root) {
        // 6 slots, indexes 0 through 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public DeviceActivityGuidePhoneBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[2]
                , (RyTextView) bindings[4]
                , (SvTextView) bindings[5]
                , (FeatureTitleBar) bindings[3]
        );
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.imageView = (RyImageView) bindings[1];
        this.imageView.setTag(null);
        setRootTag(root);
        // Needed because no variable or observable field ever triggers a rebind; without it the
        // image is never set.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit executeBindings acts on.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }


    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Record which locale variant of the image is selected
            dirtyFlags |= LocaleUtil.isChinese() ? 0x4L : 0x2L;
        }
        // The locale is checked at bind time, so each pass picks the matching drawable. isChinese
        // true gives guide_phone_zh; false gives guide_phone_en.
        if ((dirtyFlags & 0x1L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imageView, (LocaleUtil.isChinese() ? AppCompatResources.getDrawable(this.imageView.getContext(), R.drawable.guide_phone_zh) : AppCompatResources.getDrawable(this.imageView.getContext(), R.drawable.guide_phone_en)));
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout has no binding variables, so every id is rejected.
        return false;
    }
}
