/*
 * Abstract binding for a permission list item. It holds the title, content and status text views
 * and the bound PermissionsEntity, and leaves setPermissions to a subclass that fills those views.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.model.entity.PermissionsEntity;

public abstract class UserPerManagerItemBinding extends ViewDataBinding {

  public final RyTextView contentView;

  public final RyTextView statusView;

  public final RyTextView titleView;

  public PermissionsEntity mPermissions;

  public UserPerManagerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      RyImageView imageView,
                                      RyTextView contentView,
                                      RyTextView statusView,
                                      RyTextView titleView) {
    // The image view passed in is accepted but kept in no field, unlike the three text views.
    super(_bindingComponent, _root, _localFieldCount);
    this.contentView = contentView;
    this.statusView = statusView;
    this.titleView = titleView;
  }

  public abstract void setPermissions(PermissionsEntity permissions);
}
