/*
 * Abstract base for the show-add item binding. It receives the root LinearLayout, three icons and
 * a title, and keeps only rootLayout as a field.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;

public abstract class MainShowAddItemBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;
    /**
     * Parameter order is actionIcon, endIcon, startIcon, which is what the implementation's casts
     * from slots 4, 2 and 1 rely on.
     */
    public MainShowAddItemBinding(final Object _bindingComponent, final View _root, final int _localFieldCount
        , final LinearLayout rootLayout
        , final RyImageView actionIcon
        , final RyImageView endIcon
        , final RyImageView startIcon
        , final RyTextView titleTv
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
