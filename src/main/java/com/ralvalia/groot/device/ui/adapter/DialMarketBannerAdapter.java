/*
 * Binds each banner item to an image and a caption. When the item carries Android font settings,
 * they also set the caption's colour and size. The click handler sits on the image only, not on
 * the caption.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketBannerItem;
import com.ralvalia.groot.device.ui.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Banner carousel for the dial market. A tap may open a web page or a ralvalia: link.
 */
public class DialMarketBannerAdapter extends BannerAdapter<DeviceDialMarketBannerItem, DialMarketBannerHolder> {

    /**
     * Used both to load images and to start activities. No FLAG_ACTIVITY_NEW_TASK is set, so
     * starting an activity from this context needs an Activity context.
     */
    public Context context;

    public DialMarketBannerAdapter(Context context, List<DeviceDialMarketBannerItem> beans) {
        super(beans);
        this.context = context;
    }

    @Override
    public DialMarketBannerHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dial_market_banner, parent, false);
        return new DialMarketBannerHolder(view);
    }

    @Override
    public void onBindView(DialMarketBannerHolder holder, DeviceDialMarketBannerItem item, int position, int size) {
        ImageLoader.loadUrl(context, item.getBanner_url(), holder.bannerImage);
        holder.bannerName.setText(item.getBanner_name());
        DeviceDialMarketBannerItem.FontConfigBean font_config = item.getFont_config();
        // A missing font config or Android entry leaves whatever colour and size the recycled view
        // already has.
        if (font_config != null) {
            DeviceDialMarketBannerItem.FontConfigBean.AndroidBean android = font_config.getAndroid();
            if (android != null) {
                // Color.parseColor throws IllegalArgumentException for a null or unparseable
                // string, so font_color must be a format it accepts, such as #RRGGBB.
                holder.bannerName.setTextColor(Color.parseColor(android.getFont_color()));
                holder.bannerName.setTextSize(android.getFont_size());
            }
        }
        // The listener is replaced on every bind, so a recycled holder always acts on its current
        // item.
        holder.bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jumpPath = item.getJump_path();
                if (TextUtils.isEmpty(jumpPath)) {
                    return;
                }
                // Any path containing "http" anywhere goes to the web view, and this is checked
                // before "ralvalia:". A path matching neither does nothing.
                if (jumpPath.contains("http")) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", jumpPath);
                    context.startActivity(intent);
                } else if (jumpPath.contains("ralvalia:")) {
                    // ACTION_VIEW lets the system route the ralvalia: URI to whichever activity
                    // handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpPath));
                    context.startActivity(intent);
                }
            }
        });
    }
}
