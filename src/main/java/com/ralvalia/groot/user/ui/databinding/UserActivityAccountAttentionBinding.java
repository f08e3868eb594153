/*
 * Exposes the title bar and content text of R.layout.user_activity_account_attention and inflates
 * that layout through the data binding library.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;

public abstract class UserActivityAccountAttentionBinding extends ViewDataBinding {
  public final FeatureTitleBar titleBar;

  public final RyTextView contentText;

  /**
   * Arguments arrive in the order the subclass casts them: the title bar from slot 1, the subtitle
   * from slot 2 and the content from slot 3.
   */
  public UserActivityAccountAttentionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FeatureTitleBar titleBar, RyTextView subtitleText,
      RyTextView contentText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleBar = titleBar;
    this.contentText = contentText;
  }

  public static UserActivityAccountAttentionBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with the default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserActivityAccountAttentionBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout into root and returns the binding built for it.
    return ViewDataBinding.<UserActivityAccountAttentionBinding>inflateInternal(inflater, R.layout.user_activity_account_attention, root, attachToRoot, component);
  }
}
