/*
 * View-binding holder for the choose-country layout. inflate builds the view tree and then calls
 * bind. bind looks up the country text and the title bar by id, and wraps them together with the
 * root in a new instance. bind casts the root to RyLinearLayout, and it throws
 * NullPointerException naming the first required id it cannot find.
 */
package com.ralvalia.groot.user.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.user.ui.R;

public final class UserActivityRegisterChooseCountryBinding {
  @NonNull
  public final RyLinearLayout rootLayout;

  @NonNull
  public final RyTextView textView;

  @NonNull
  public final FeatureTitleBar titleBar;

  public UserActivityRegisterChooseCountryBinding(@NonNull RyLinearLayout rootLayout,
      @NonNull RyTextView textView, @NonNull FeatureTitleBar titleBar) {
    this.rootLayout = rootLayout;
    this.textView = textView;
    this.titleBar = titleBar;
  }

  @NonNull
  public RyLinearLayout getRoot() {
    // Returns the layout's root, the view a caller installs as its content.
    return rootLayout;
  }

  @NonNull
  public static UserActivityRegisterChooseCountryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserActivityRegisterChooseCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's own root, not the parent;
    // addView attaches it afterwards. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.user_activity_register_choose_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserActivityRegisterChooseCountryBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out while id still holds the missing id, so the
    // code after the block can name it.
    missingId:
    {
      // The country text is checked first, so if both views are missing the message names
      // R.id.country_text.
      id = R.id.country_text;
      RyTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.country_title_bar;
      FeatureTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new UserActivityRegisterChooseCountryBinding((RyLinearLayout) rootView, textView,
          titleBar);
    }
    // getResourceName gives the full package:type/entry name of the id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
