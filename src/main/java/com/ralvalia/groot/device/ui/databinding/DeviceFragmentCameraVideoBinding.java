/*
 * Gives typed access to the camera and video fragment layout: a FrameLayout root holding a
 * checkbox, two image buttons, a text view, a CaptureButton, an image view, a CameraX PreviewView
 * and a ListView. inflate inflates detached, optionally adds the root to the parent, and then
 * calls bind. bind resolves the children in a fixed order and stops at the first one it cannot
 * find, reporting its resource name. The constructor only stores what it is given; bind is the
 * path that ensures no reference is null.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBindings;

import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.video.widget.CaptureButton;

public final class DeviceFragmentCameraVideoBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final ImageButton imageButton1;

    @NonNull
    public final ImageButton imageButton2;

    @NonNull
    public final RyTextView textView;

    @NonNull
    public final CaptureButton captureButton;

    @NonNull
    public final RyImageView imageView;

    @NonNull
    public final PreviewView previewView;

    @NonNull
    public final ListView listView;

    public DeviceFragmentCameraVideoBinding(@NonNull FrameLayout rootView,
            @NonNull CheckBox checkBox, @NonNull ImageButton imageButton1,
            @NonNull ImageButton imageButton2, @NonNull RyTextView textView,
            @NonNull FrameLayout root, @NonNull CaptureButton captureButton,
            @NonNull RyImageView imageView, @NonNull PreviewView previewView,
            @NonNull ListView listView) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.imageButton1 = imageButton1;
        this.imageButton2 = imageButton2;
        this.textView = textView;
        this.captureButton = captureButton;
        this.imageView = imageView;
        this.previewView = previewView;
        this.listView = listView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceFragmentCameraVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating detached returns the FrameLayout itself for bind; when attachToParent is true,
        // parent must be non-null for the addView call.
        View root = inflater.inflate(R.layout.device_fragment_camera_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceFragmentCameraVideoBinding bind(@NonNull View rootView) {
        // every required child must be present, otherwise the missing id is reported
        int id;
        // id is updated before every lookup, so a break leaves it set to the id that failed.
        // Example: if imageButton2 is absent, the exception names imageButton2, and the later
        // lookups never run.
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.imageButton1;
            ImageButton imageButton1 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton1 == null) {
                break missingId;
            }

            id = R.id.imageButton2;
            ImageButton imageButton2 = ViewBindings.findChildViewById(rootView, id);
            if (imageButton2 == null) {
                break missingId;
            }

            id = R.id.textView;
            RyTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The root is cast at this point in the order. A root of the wrong type therefore
            // fails with ClassCastException once the first four children are found, ahead of any
            // missing-id error for the later ones.
            FrameLayout root = (FrameLayout) rootView;

            id = R.id.captureButton;
            CaptureButton captureButton = ViewBindings.findChildViewById(rootView, id);
            if (captureButton == null) {
                break missingId;
            }

            id = R.id.imageView;
            RyImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.previewView;
            PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
            if (previewView == null) {
                break missingId;
            }

            id = R.id.listView;
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // Reached only when all eight child lookups succeeded.
            return new DeviceFragmentCameraVideoBinding((FrameLayout) rootView, checkBox,
                    imageButton1, imageButton2, textView, root, captureButton, imageView,
                    previewView, listView);
        }
        // getResourceName turns the numeric id into its full resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
