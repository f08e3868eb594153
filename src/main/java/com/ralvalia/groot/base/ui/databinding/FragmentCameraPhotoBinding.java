/*
 * Binds the photo camera layout, a ConstraintLayout root holding a PreviewView; inflate creates
 * the tree and bind resolves the preview view, throwing if it is absent.
 */
package com.ralvalia.groot.base.ui.databinding;

import com.ralvalia.groot.base.ui.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;


/**
 * 拍照
 */
public final class FragmentCameraPhotoBinding {
  public final ConstraintLayout rootView;

  public final PreviewView previewView;

  public FragmentCameraPhotoBinding(ConstraintLayout rootView,
      ConstraintLayout root, PreviewView previewView) {
    this.rootView = rootView;
    this.previewView = previewView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentCameraPhotoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_camera_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentCameraPhotoBinding bind(View rootView) {
    // This cast throws ClassCastException when the given root is not a ConstraintLayout, before
    // any ID lookup is made.
    ConstraintLayout root = (ConstraintLayout) rootView;

    int id = R.id.preview_view;
    PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
    // The message uses the resource entry name of preview_view, so the failure names the missing
    // view instead of showing a bare number.
    if (previewView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new FragmentCameraPhotoBinding((ConstraintLayout) rootView, root, previewView);
  }
}
