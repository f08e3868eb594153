/*
 * Shows dial previews as banner pages on the dial detail screen. When a device is set, each
 * preview is resized to that device's custom dial dimensions. The placeholder image depends on
 * whether the locale is Chinese, and the corner radius is fixed.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class DialMarketDetailBannerAdapter extends BannerAdapter<DeviceDialMarketResult.Res.DialInfo, DialMarketDetailBannerAdapter.DialMarketDetailBannerHolder> {
    public Context context;

    /**
     * Must be set before pages bind to take effect. Pages bound earlier keep their old size until
     * they are bound again.
     */
    public Device device;

    public DialMarketDetailBannerAdapter(Context context, List<DeviceDialMarketResult.Res.DialInfo> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public DialMarketDetailBannerHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dial_market_detail_banner, parent, false);
        return new DialMarketDetailBannerHolder(view);
    }

    @Override
    public void onBindView(DialMarketDetailBannerHolder holder, DeviceDialMarketResult.Res.DialInfo dialInfo, int position, int size) {

        // Logged at error level on every page bind.
        Logger.logError(getClass().getSimpleName(), "getLanguageIsZh: " + LocaleUtil.isChinese());
        ImageView imageView = holder.image;
        // The cast requires the parent of iv_face in item_dial_market_detail_banner to be a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if (device != null) {
            int[] actualDimensionsForCustom = device.getDeviceCapacity().getDialConfig().getActualDimensionsForCustom();
            layoutParams.width = actualDimensionsForCustom[0];
            layoutParams.height = actualDimensionsForCustom[1];
        }
        // Runs even without a device, reapplying the unchanged layout params.
        imageView.setLayoutParams(layoutParams);
        // Chinese locales get the zh placeholder and all others get the en one, while the image
        // URL loads.
        ImageLoader.loadRoundedUrlWithPlaceholder(context, imageView, dialInfo.getAppExhibit(), LocaleUtil.isChinese() ? R.drawable.dial_placeholder_zh : R.drawable.dial_placeholder_en, 22);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public static class DialMarketDetailBannerHolder extends RecyclerView.ViewHolder {

        public RyImageView image;

        public DialMarketDetailBannerHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.iv_face);
        }
    }
}
