/*
 * Declares the data binding for a layout holding a recycler view, the only view it keeps. The
 * FrameLayout passed to the constructor is not stored, and the generated subclass supplies
 * bindViewModel.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.main.ui.viewmodel.DataViewModel;

public abstract class MainFraDataBinding extends ViewDataBinding {
    public final RyRecyclerView recyclerView;

    public MainFraDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FrameLayout scrollContent, RyRecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    public abstract void bindViewModel(DataViewModel viewModel);

}
