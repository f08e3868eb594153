/*
 * Fills the share guide binding and sets two images that depend on the locale. The constructor
 * maps eight slots and passes five id-mapped views to the superclass. It keeps the root layout and
 * both image views in its own fields, then calls invalidateAll. The first executeBindings pass
 * loads a first and a second guide drawable for either the Chinese or the English locale. There
 * are no variables or observable fields, so only invalidateAll schedules another pass.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.SvTextView;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.lib.common.util.LocaleUtil;

public class DeviceActivityGuideShareBindingImpl extends DeviceActivityGuideShareBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Indexes 3 to 7 are found by id. Index 0 is the root layout and indexes 1 and 2 are the
        // two image views, read directly in the constructor.
        sViewsWithIds.put(R.id.guide_layout, 3);
        sViewsWithIds.put(R.id.title_bar, 4);
        sViewsWithIds.put(R.id.guide_confirm, 5);
        sViewsWithIds.put(R.id.guide_description, 6);
        sViewsWithIds.put(R.id.guide_content, 7);
    }

    public final RelativeLayout rootLayout;
    public final RyImageView imageView1;
    public final RyImageView imageView2;
    // State change on data bind flag.
    public long mDirtyFlags = -1L;

    public DeviceActivityGuideShareBindingImpl(final DataBindingComponent bindingComponent, final View root) {
        // 8 slots, indexes 0 through 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public DeviceActivityGuideShareBindingImpl(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // The order is positional: index 7 (guide_content) becomes subtitle, index 6
        // (guide_description) becomes description, and index 5 (guide_confirm) becomes
        // confirmButton.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[3]
                , (SvTextView) bindings[7]
                , (FeatureTitleBar) bindings[4]
                , (RyTextView) bindings[6]
                , (RyTextView) bindings[5]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.imageView1 = (RyImageView) bindings[1];
        this.imageView1.setTag(null);
        this.imageView2 = (RyImageView) bindings[2];
        this.imageView2.setTag(null);
        setRootTag(root);
        // Schedules the only pass that sets the images.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the bit executeBindings tests before loading drawables.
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
            // Record which locale variant of the images is selected
            if (LocaleUtil.isChinese()) {
                dirtyFlags = (dirtyFlags | 0x4L) | 0x10L;
            } else {
                dirtyFlags = (dirtyFlags | 0x2L) | 0x8L;
            }
        }
        // Both images follow the same locale test. Chinese gives guide_share_first_zh and
        // guide_share_second_zh; otherwise the two _en drawables are used. Each drawable is loaded
        // with its own view's context.
        if ((dirtyFlags & 0x1L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imageView1, (LocaleUtil.isChinese() ? AppCompatResources.getDrawable(this.imageView1.getContext(), R.drawable.guide_share_first_zh) : AppCompatResources.getDrawable(this.imageView1.getContext(), R.drawable.guide_share_first_en)));


            ImageViewBindingAdapter.setImageDrawable(this.imageView2, (LocaleUtil.isChinese() ? AppCompatResources.getDrawable(this.imageView2.getContext(), R.drawable.guide_share_second_zh) : AppCompatResources.getDrawable(this.imageView2.getContext(), R.drawable.guide_share_second_en)));
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No binding variables exist, so every id is rejected.
        return false;
    }
}
