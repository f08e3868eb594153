/*
 * Holds typed references to the watch header layout: a RyShadowLayout root with two
 * FeatureItemView children. inflate always inflates detached, adds the root to the parent itself
 * when asked, and then passes the tree to bind. bind looks up each child by id and fails with the
 * resource name of the first one it cannot find.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.device.ui.R;

public final class DeviceFraDeviceWatchHeaderBinding {
    @NonNull
    public final RyShadowLayout rootView;

    @NonNull
    public final FeatureItemView featureItem1;

    @NonNull
    public final FeatureItemView featureItem2;

    public DeviceFraDeviceWatchHeaderBinding(@NonNull RyShadowLayout rootView,
            @NonNull FeatureItemView featureItem1, @NonNull FeatureItemView featureItem2) {
        this.rootView = rootView;
        this.featureItem1 = featureItem1;
        this.featureItem2 = featureItem2;
    }

    @NonNull
    public RyShadowLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceFraDeviceWatchHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout root rather than the parent, which
        // is what bind needs. Adding the root by hand afterwards gives the same attached result,
        // and parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.device_fra_device_watch_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceFraDeviceWatchHeaderBinding bind(@NonNull View rootView) {
        // every required child must be present, otherwise the missing id is reported
        int id;
        // Each failed lookup breaks out with id still holding the id that failed, so the message
        // after the block names that view.
        missingId: {
            id = R.id.featureItem1;
            FeatureItemView featureItem1 = ViewBindings.findChildViewById(rootView, id);
            if (featureItem1 == null) {
                break missingId;
            }

            id = R.id.featureItem2;
            FeatureItemView featureItem2 = ViewBindings.findChildViewById(rootView, id);
            if (featureItem2 == null) {
                break missingId;
            }

            // rootView is cast without a check, so a root of any other type throws
            // ClassCastException.
            return new DeviceFraDeviceWatchHeaderBinding((RyShadowLayout) rootView, featureItem1,
                    featureItem2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
