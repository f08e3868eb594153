/*
 * Gives typed access to the video playback layout: a ConstraintLayout root with two TypeButton
 * children and a TextureView. inflate inflates detached, optionally adds the root to the parent,
 * and hands the tree to bind. bind resolves each child in turn and throws with the name of the
 * first missing id.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.video.widget.TypeButton;

public final class DeviceFragmentPlayVideoBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TypeButton typeButton1;

    @NonNull
    public final TypeButton typeButton2;

    @NonNull
    public final TextureView textureView;

    public DeviceFragmentPlayVideoBinding(@NonNull ConstraintLayout rootView,
            @NonNull TypeButton typeButton1, @NonNull TypeButton typeButton2,
            @NonNull TextureView textureView) {
        this.rootView = rootView;
        this.typeButton1 = typeButton1;
        this.typeButton2 = typeButton2;
        this.textureView = textureView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceFragmentPlayVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Detached inflation yields the ConstraintLayout itself for bind; parent must be non-null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.device_fragment_play_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceFragmentPlayVideoBinding bind(@NonNull View rootView) {
        // every required child must be present, otherwise the missing id is reported
        int id;
        // A break leaves id set to the lookup that failed. Example: if textureView alone is
        // absent, both buttons are found first, and the error names textureView.
        missingId: {
            id = R.id.typeButton1;
            TypeButton typeButton1 = ViewBindings.findChildViewById(rootView, id);
            if (typeButton1 == null) {
                break missingId;
            }

            id = R.id.typeButton2;
            TypeButton typeButton2 = ViewBindings.findChildViewById(rootView, id);
            if (typeButton2 == null) {
                break missingId;
            }

            id = R.id.textureView;
            TextureView textureView = ViewBindings.findChildViewById(rootView, id);
            if (textureView == null) {
                break missingId;
            }

            // The root is cast without a check, so a root that is not a ConstraintLayout throws
            // ClassCastException.
            return new DeviceFragmentPlayVideoBinding((ConstraintLayout) rootView, typeButton1,
                    typeButton2, textureView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
