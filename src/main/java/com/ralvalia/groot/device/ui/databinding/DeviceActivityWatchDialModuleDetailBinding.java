/*
 * Holds direct references to views of the watch dial module detail layout, found by id, with no
 * binding variables or dirty flags. inflate and inflateInto inflate
 * R.layout.device_activity_watch_dial_module_detail and pass the view tree to bind. bind looks up
 * each required view in a fixed order and either builds the binding or throws, naming the first
 * view it could not find. The root must be a RyLinearLayout, because bind casts it. The fields are
 * final, so an instance is fixed once bind returns.
 */
package com.ralvalia.groot.device.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBindings;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyConstaintLayout;
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout;
import com.ralvalia.groot.base.ui.widgets.RyRelativeLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;

public final class DeviceActivityWatchDialModuleDetailBinding {
    /**
     * The view that was passed to bind, cast to RyLinearLayout; getRoot returns it.
     */
    public final RyLinearLayout rootView;

    public final FrameLayout frame1;

    public final FrameLayout frame2;

    public final FrameLayout frame3;

    public final FrameLayout frame4;

    /**
     * imageView1 through imageView4 hold the views with ids image_1 through image_4.
     */
    public final ImageView imageView1;

    public final ImageView imageView2;

    public final ImageView imageView3;

    public final ImageView imageView4;

    public final RyConstaintLayout contentLayout;

    public final ProgressBar progressBar;

    /**
     * Holds the view with id progress_text.
     */
    public final RyTextView textView;


    public final FeatureTitleBar titleBar;

    /**
     * Holds the view with id mask_view, typed as a plain View.
     */
    public final View maskView;
    /**
     * With a null parent and no attach, the caller gets the unattached layout root and must add it
     * somewhere itself.
     */
    public static DeviceActivityWatchDialModuleDetailBinding inflate(LayoutInflater inflater) {
        return inflateInto(inflater, (ViewGroup) null, false);
    }

    public static DeviceActivityWatchDialModuleDetailBinding inflateInto(LayoutInflater inflater, ViewGroup root,
                                                                         boolean attachToRoot) {
        // Always inflates with attachToRoot false and adds the view by hand, so bind receives the
        // layout root rather than the parent. When attachToRoot is true, root must be non-null, or
        // addView throws NullPointerException.
        View view = inflater.inflate(R.layout.device_activity_watch_dial_module_detail, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }

    public static DeviceActivityWatchDialModuleDetailBinding bind(View view) {
        // Holds the id being looked up; after a break it names the view that was absent.
        int id;
        // Leaving this block means the view with the current id was not found
        missingId:
        {
            // Lookups stop at the first absent view. For example, if both frame_1 and image_3 are
            // absent, only frame_1 is reported.
            id = R.id.frame_1;
            FrameLayout frame1 = ViewBindings.findChildViewById(view, id);
            if (frame1 == null) {
                break missingId;
            }
            id = R.id.frame_2;
            FrameLayout frame2 = ViewBindings.findChildViewById(view, id);
            if (frame2 == null) {
                break missingId;
            }
            id = R.id.frame_3;
            FrameLayout frame3 = ViewBindings.findChildViewById(view, id);
            if (frame3 == null) {
                break missingId;
            }
            id = R.id.frame_4;
            FrameLayout frame4 = ViewBindings.findChildViewById(view, id);
            if (frame4 == null) {
                break missingId;
            }
            id = R.id.image_1;
            ImageView imageView1 = ViewBindings.findChildViewById(view, id);
            if (imageView1 == null) {
                break missingId;
            }
            id = R.id.image_2;
            ImageView imageView2 = ViewBindings.findChildViewById(view, id);
            if (imageView2 == null) {
                break missingId;
            }
            id = R.id.image_3;
            ImageView imageView3 = ViewBindings.findChildViewById(view, id);
            if (imageView3 == null) {
                break missingId;
            }
            id = R.id.image_4;
            ImageView imageView4 = ViewBindings.findChildViewById(view, id);
            if (imageView4 == null) {
                break missingId;
            }
            id = R.id.image_5;
            ImageView imageView5 = ViewBindings.findChildViewById(view, id);
            if (imageView5 == null) {
                break missingId;
            }
            id = R.id.content_layout;
            RyConstaintLayout contentLayout = ViewBindings.findChildViewById(view, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.progress_layout;
            RyRelativeLayout layout4 = ViewBindings.findChildViewById(view, id);
            if (layout4 == null) {
                break missingId;
            }
            id = R.id.progress_text;
            RyTextView textView = ViewBindings.findChildViewById(view, id);
            if (textView == null) {
                break missingId;
            }
            id = R.id.title_bar;
            FeatureTitleBar titleBar = ViewBindings.findChildViewById(view, id);
            if (titleBar == null) {
                break missingId;
            }
            id = R.id.mask_layer_view;
            MaskLayerView maskLayerView = ViewBindings.findChildViewById(view, id);
            if (maskLayerView == null) {
                break missingId;
            }
            id = R.id.mask_view;
            View maskView = ViewBindings.findChildViewById(view, id);
            if (maskView == null) {
                break missingId;
            }
            // The cast requires the layout root to be a RyLinearLayout; any other root type throws
            // ClassCastException here.
            return new DeviceActivityWatchDialModuleDetailBinding((RyLinearLayout) view,
                    frame1, frame2, frame3, frame4, imageView1, imageView2, imageView3, imageView4,
                    imageView5, contentLayout, progressBar, layout4, textView, titleBar,
                    maskLayerView, maskView);
        }
        // Reached only through a break. getResourceName turns the id into its package:type/name
        // form for the message.
        String missingId = view.getResources().getResourceName(id);
        // Throws instead of returning null, so a layout missing a required view fails here at bind
        // time rather than later at first use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * bind passes only views it has already checked as non-null; this constructor does no checks
     * of its own.
     */
    public DeviceActivityWatchDialModuleDetailBinding(RyLinearLayout rootView,
                                                      FrameLayout frame1,
                                                      FrameLayout frame2,
                                                      FrameLayout frame3,
                                                      FrameLayout frame4,
                                                      ImageView imageView1,
                                                      ImageView imageView2,
                                                      ImageView imageView3,
                                                      ImageView imageView4,
                                                      ImageView imageView5,
                                                      RyConstaintLayout contentLayout,
                                                      ProgressBar progressBar,
                                                      RyRelativeLayout layout4,
                                                      RyTextView textView,
                                                      FeatureTitleBar titleBar,
                                                      MaskLayerView maskLayerView,
                                                      View maskView) {
        this.rootView = rootView;
        this.frame1 = frame1;
        this.frame2 = frame2;
        this.frame3 = frame3;
        this.frame4 = frame4;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.textView = textView;
        this.titleBar = titleBar;
        this.maskView = maskView;
    }

    /**
     * Returns the view that was passed to bind.
     */
    public RyLinearLayout getRoot() {
        return rootView;
    }
}
