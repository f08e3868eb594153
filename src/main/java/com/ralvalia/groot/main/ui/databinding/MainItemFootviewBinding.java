/*
 * Exposes the shadow layout of a footer item that binds no variables; the constructor stores it
 * after passing the first three arguments to ViewDataBinding.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;

public abstract class MainItemFootviewBinding extends ViewDataBinding {

  public final RyShadowLayout shadowLayout;

  public MainItemFootviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 RyShadowLayout shadowLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.shadowLayout = shadowLayout;
  }

}
