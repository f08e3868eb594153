/*
 * Declares what a pressure list item can bind: a DataFragmentAdapter and a PressureEntity as
 * variables, plus the arc progress view and shadow layout as exposed views. The constructor passes
 * its first three arguments to ViewDataBinding and receives six views, but keeps only those two. A
 * concrete subclass must implement setAdapter and setEntity and hold whatever other views it
 * updates.
 */
package com.ralvalia.groot.main.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.ArcProgressView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.main.model.entity.PressureEntity;
import com.ralvalia.groot.main.ui.adapter.DataFragmentAdapter;

public abstract class MainItemPressureBinding extends ViewDataBinding {

  public DataFragmentAdapter adapter;

  public PressureEntity entity;

  public final ArcProgressView progressView;

  public final RyShadowLayout shadowLayout;

  public MainItemPressureBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 ArcProgressView progressView, RyImageView ryImageView,
                                 RyShadowLayout shadowLayout, RyTextView openLabel,
                                 RyTextView minText, RyTextView maxText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressView = progressView;
    this.shadowLayout = shadowLayout;
  }

  public abstract void setAdapter(DataFragmentAdapter adapter);

  public abstract void setEntity(PressureEntity entity);

}
