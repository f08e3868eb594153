/*
 * Declares the step card binding: it exposes a StepEntity variable with an abstract setter and
 * keeps the shadow layout and the step count digit view as fields. The other views of the layout
 * come in as constructor arguments.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.main.model.entity.StepEntity;

public abstract class MainItemStepBinding extends ViewDataBinding {
    public StepEntity entity;
    public final RyShadowLayout shadowLayout;
    public final RyTextViewDigit stepCountView;

    public MainItemStepBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Guideline guideline5
        , RyImageView iconView
        , RyShadowLayout shadowLayout
        , RyTextView stepNameView
        , RyTextView countNameView
        , RyTextViewDigit stepCountView
        , RyTextView kcalView
        ) {
        // The local field count goes to ViewDataBinding, which sizes its slots for observed
        // objects from it.
        super(_bindingComponent, _root, _localFieldCount);
        this.shadowLayout = shadowLayout;
        this.stepCountView = stepCountView;
    }

    public abstract void setEntity(StepEntity entity);
}
