/*
 * Declares the data binding for the card-editing layout R.layout.i. It keeps the two recycler
 * views and the title bar, and its inflate methods build the concrete binding through
 * DataBindingUtil. The constructor also receives a shadow layout and a text view but keeps no
 * reference to them.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.ui.viewmodel.EditCardViewModel;

public abstract class MainEditCardBinding extends ViewDataBinding {
    public final RyRecyclerView recyclerTop;

    public final RyRecyclerView recyclerBottom;

    public final FeatureTitleBar titleBar;

    public MainEditCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RyRecyclerView recyclerTop, RyRecyclerView recyclerBottom,
        RyShadowLayout shadowLayout, RyTextView tvTop, FeatureTitleBar titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerTop = recyclerTop;
        this.recyclerBottom = recyclerBottom;
        this.titleBar = titleBar;
    }

    /**
     * Implemented by MainEditCardBindingImpl, whose setVariable routes the viewModel variable
     * here.
     */
    public abstract void bindViewModel(EditCardViewModel viewModel);

    public static MainEditCardBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the app-wide default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MainEditCardBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot,
        Object bindingComponent) {
        // inflateInternal inflates R.layout.i and returns the binding registered for that layout,
        // which is cast to this type.
        return (MainEditCardBinding)ViewDataBinding.inflateInternal(inflater, R.layout.i, root, attachToRoot, bindingComponent);
    }
}
