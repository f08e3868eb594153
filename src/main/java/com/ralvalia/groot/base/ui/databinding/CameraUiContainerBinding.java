/*
 * Wraps the inflated camera control layout, whose root is a ConstraintLayout, with direct
 * references to its capture, gallery and switch buttons. inflate builds the view tree and hands it
 * to bind. bind looks up each button by ID and returns a binding only when all three are found;
 * otherwise it throws, naming the first missing ID. Callers use getRoot for the layout and the
 * public fields for the buttons.
 */
package com.ralvalia.groot.base.ui.databinding;

import com.ralvalia.groot.base.ui.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;


public final class CameraUiContainerBinding {
  public final ConstraintLayout rootView;

  public final ImageButton captureButton;

  public final ImageButton galleryButton;

  public final ImageButton switchButton;

  public CameraUiContainerBinding(ConstraintLayout rootView,
      ImageButton captureButton, ImageButton galleryButton,
      ConstraintLayout root, ImageButton switchButton) {
    this.rootView = rootView;
    this.captureButton = captureButton;
    this.galleryButton = galleryButton;
    this.switchButton = switchButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CameraUiContainerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and calling addView afterwards lets the parent supply
    // layout params, while bind still receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.camera_ui_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraUiContainerBinding bind(View rootView) {
    int id;
    missingId: {
      // id is set before every lookup, so after a break it holds the ID that failed and the
      // exception can name that view.
      id = R.id.capture_button;
      ImageButton captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.gallery_button;
      ImageButton galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.switch_button;
      ImageButton switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      return new CameraUiContainerBinding((ConstraintLayout) rootView, captureButton, galleryButton,
          root, switchButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
