/*
 * Binds a title bar layout whose root is a LinearLayout. bind requires five views below the root
 * (title layout, icon, subtitle, end icon and title) and throws, naming the ID, when any of them
 * is missing. The resulting binding exposes the icon view and the title view.
 */
package com.ralvalia.groot.base.ui.databinding;

import com.ralvalia.groot.base.ui.R;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;

public final class InTitleBinding {
  public final RyImageView iconView;

  public final RyTextView titleView;

  /**
   * Only iconView and titleView are stored in fields; the other views that bind resolved are
   * received here but not kept.
   */
  public InTitleBinding(LinearLayout rootView, ConstraintLayout titleLayout,
      RyImageView iconView, RyTextView subtitleView,
      RyImageView endIconView, RyTextView titleView) {
    this.iconView = iconView;
    this.titleView = titleView;
  }

  public static InTitleBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.title_layout;
      ConstraintLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.icon_view;
      RyImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      RyTextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.end_icon_view;
      RyImageView endIconView = ViewBindings.findChildViewById(rootView, id);
      if (endIconView == null) {
        break missingId;
      }

      id = R.id.title_view;
      RyTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, even when all
      // five views exist.
      return new InTitleBinding((LinearLayout) rootView, titleLayout, iconView, subtitleView,
          endIconView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
