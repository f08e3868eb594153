/*
 * Gives typed access to the gallery layout: a ConstraintLayout root with back, delete and share
 * buttons, a content ConstraintLayout and a ViewPager. inflate creates the tree and passes it to
 * bind. bind checks the five child views in a fixed order and either builds the binding or throws
 * for the first one missing. Holders of the binding reach the views through its public final
 * fields.
 */
package com.ralvalia.groot.base.ui.databinding;

import com.ralvalia.groot.base.ui.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;


/**
 * 相册
 */
public final class FragmentGalleryBinding {
  public final ConstraintLayout rootView;

  public final ImageButton backButton;

  public final ConstraintLayout contentLayout;

  public final ImageButton deleteButton;

  public final ViewPager viewPager;

  public final ImageButton shareButton;

  public FragmentGalleryBinding(ConstraintLayout rootView,
      ImageButton backButton, ConstraintLayout contentLayout,
      ImageButton deleteButton,
      ViewPager viewPager, ImageButton shareButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.contentLayout = contentLayout;
    this.deleteButton = deleteButton;
    this.viewPager = viewPager;
    this.shareButton = shareButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentGalleryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView, so bind always receives the layout's own root and not the
    // parent.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentGalleryBinding bind(View rootView) {
    int id;
    // The labelled block has one exit for failures: any failed lookup breaks out with id still
    // holding that view's ID, and only a full pass reaches the return.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // The root is cast only here, after all five lookups succeed; a root of another type then
      // fails with ClassCastException.
      return new FragmentGalleryBinding((ConstraintLayout) rootView, backButton, contentLayout,
          deleteButton, viewPager, shareButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
