/*
 * Abstract base for the not-added item binding. It receives the root LinearLayout, two icons and a
 * title from the implementation, but stores only rootLayout as a field.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;

public abstract class MainNotAddItemBinding extends ViewDataBinding {

    public final LinearLayout rootLayout;
    /**
     * _localFieldCount is passed on to ViewDataBinding; the implementation passes 0 because it
     * observes nothing.
     */
    public MainNotAddItemBinding(final Object _bindingComponent, final View _root, final int _localFieldCount
        , final LinearLayout rootLayout
        , final RyImageView startIcon
        , final RyImageView endIcon
        , final RyTextView titleTv
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
