/*
 * Holds typed references to views of R.layout.user_account_select_agreement and inflates that
 * layout through the data binding library. inflate returns a subclass, which finds the views and
 * passes them to this constructor.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyCheckBox;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;

public abstract class UserAccountSelectAgreementBinding extends ViewDataBinding {
  public final RyCheckBox agreementCheckBox;

  public final FeatureTitleBar titleBar;

  public final RyTextView agreementText;

  /**
   * Parameter order must match the order in which the subclass casts entries from its mapped view
   * array.
   */
  public UserAccountSelectAgreementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RyCheckBox agreementCheckBox, LinearLayout agreementContainer,
      FeatureTitleBar titleBar, RyTextView subtitleText, RyTextView agreementText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreementCheckBox = agreementCheckBox;
    this.titleBar = titleBar;
    this.agreementText = agreementText;
  }

  public static UserAccountSelectAgreementBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserAccountSelectAgreementBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Attaches the inflated layout to root only when attachToRoot is true.
    return ViewDataBinding.<UserAccountSelectAgreementBinding>inflateInternal(inflater, R.layout.user_account_select_agreement, root, attachToRoot, component);
  }
}
