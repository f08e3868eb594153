/*
 * Declares the heart-rate card binding: the views the layout provides, the DataFragmentAdapter and
 * HeartRateEntity variables, and abstract setters that the implementation fills in to mark dirty
 * bits and request a rebind. Only the shadow layout and the digit view are kept as fields here,
 * while MainItemRateBindingImpl keeps the date, maximum and minimum views itself.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.RyTextViewDigit;
import com.ralvalia.groot.main.model.entity.HeartRateEntity;
import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;

public abstract class MainItemRateBinding extends ViewDataBinding {
    public DataFragmentAdapter adapter;
    public HeartRateEntity entity;
    public final RyShadowLayout shadowLayout;
    public final RyTextViewDigit digitView;

    public MainItemRateBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Guideline guideline
        , RyImageView iconView
        , RyShadowLayout shadowLayout
        , RyTextView maxLabelView
        , RyTextView minLabelView
        , RyTextView unitView
        , RyTextView titleView
        , RyTextViewDigit digitView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.shadowLayout = shadowLayout;
        this.digitView = digitView;
    }

    /**
     * MainItemRateBindingImpl registers the entity in slot 0, so its later property changes rebind
     * the views without another call.
     */
    public abstract void setEntity(HeartRateEntity entity);

    public abstract void setAdapter(DataFragmentAdapter adapter);
}
