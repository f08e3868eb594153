/*
 * Looks up the banner image and caption views once, when the holder is created, so
 * DialMarketBannerAdapter can bind them on every page without searching the view tree again.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.ui.R;

public class DialMarketBannerHolder extends RecyclerView.ViewHolder {

    public ImageView bannerImage;
    public RyTextView bannerName;

    public DialMarketBannerHolder(@NonNull View view) {
        super(view);
        bannerImage = view.findViewById(R.id.iv_drawing);
        bannerName = view.findViewById(R.id.banner_name);
    }
}
