/*
 * Declares the data binding for a header layout. It holds an ArcThreeProgressView and three digit
 * readings (steps, distance and calories), each paired with a text label, plus a shadow layout and
 * a divider. The three indicator image views passed to the constructor are not stored. The
 * generated subclass supplies bindViewModel.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.ArcThreeProgressView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.main.ui.viewmodel.DataViewModel;

public abstract class MainFraDataHeaderBinding extends ViewDataBinding {
    public final ArcThreeProgressView progressArc;

    public final RyTextViewDigit stepCountText;

    public final RyTextView stepLabel;

    public final RyTextViewDigit distanceText;

    public final RyTextView distanceLabel;

    public final RyTextViewDigit caloriesText;

    public final RyTextView caloriesLabel;

    public final RyShadowLayout shadowLayout;

    public final View divider;

    /**
     * Declared here for subclasses to assign. Nothing in this class sets it, so it stays null
     * until a subclass does.
     */
    public DataViewModel mViewModel;

    public MainFraDataHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ArcThreeProgressView progressArc, RyImageView ivIndicatorStep,
        RyImageView ivIndicatorDistance, RyImageView ivIndicatorCalories,
        RyTextViewDigit stepCountText, RyTextView stepLabel,
        RyTextViewDigit distanceText, RyTextView distanceLabel,
        RyTextViewDigit caloriesText, RyTextView caloriesLabel,
        RyShadowLayout shadowLayout, View divider) {
        // Passes the generated component, root and local field count up, then keeps only the views
        // exposed as fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.progressArc = progressArc;
        this.stepCountText = stepCountText;
        this.stepLabel = stepLabel;
        this.distanceText = distanceText;
        this.distanceLabel = distanceLabel;
        this.caloriesText = caloriesText;
        this.caloriesLabel = caloriesLabel;
        this.shadowLayout = shadowLayout;
        this.divider = divider;
    }

    public abstract void bindViewModel(DataViewModel viewModel);
}
