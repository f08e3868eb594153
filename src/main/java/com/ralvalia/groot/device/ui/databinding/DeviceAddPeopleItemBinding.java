/*
 * Abstract binding for a person row. It keeps the avatar, name and phone views and exposes two
 * variables, a PeoPleEntity and a hide-avatar flag. DeviceAddPeopleItemBindingImpl implements
 * their setters to update those views.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.model.entity.PeoPleEntity;

public abstract class DeviceAddPeopleItemBinding extends ViewDataBinding {
  public PeoPleEntity mPerson;

  /**
   * This is a boxed Boolean, so it may be null. The subclass treats null as false and shows the
   * avatar.
   */
  public Boolean mHideAvatar;

  public final RyImageView avatar;

  public final RyTextView name;

  public final RyTextView phone;

  public DeviceAddPeopleItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyImageView avatar, RyTextView name, RyTextView phone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.name = name;
    this.phone = phone;
  }

  public abstract void setPerson(PeoPleEntity person);

  public abstract void setHideAvatar(Boolean hideAvatar);
}
