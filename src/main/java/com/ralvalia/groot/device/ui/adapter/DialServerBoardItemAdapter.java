/*
 * Shows one horizontal row of dial previews inside a board category card. Each preview is sized to
 * the device's UI dial dimensions and rounded with the device's corner radius. Without a device,
 * the layout size is kept and the radius falls back to 13.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.Device;

import java.util.List;

public class DialServerBoardItemAdapter extends BaseQuickAdapter<DeviceDialMarketResult.Res.DialInfo,  BaseViewHolder> {

    public Device device;

    public DialServerBoardItemAdapter(List<DeviceDialMarketResult.Res.DialInfo> list) {
        super(R.layout.item_dial_server_board, list);
    }

    @Override
    public void convert(BaseViewHolder helper, DeviceDialMarketResult.Res.DialInfo item) {

        String appExhibit = item.getAppExhibit();
        ImageView imageView = (ImageView) helper.getView(R.id.iv_dial);
        // The size is set only while the image has no drawable. A recycled view that already shows
        // an image keeps the size it had.
        if(imageView.getDrawable() == null){
            // RecyclerView.LayoutParams belong to direct children of a RecyclerView, so iv_dial
            // must be the root of item_dial_server_board.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) imageView.getLayoutParams();
            if (device != null) {
                layoutParams.width = device.getDeviceCapacity().getDialConfig().getActualDimensionsForUI()[0];
                layoutParams.height = device.getDeviceCapacity().getDialConfig().getActualDimensionsForUI()[1];
            }
            imageView.setLayoutParams(layoutParams);
        }
        int radius = 13;
        if (device != null)
            radius = device.getDeviceCapacity().getDialConfig().getRadius();
        ImageLoader.loadRoundedUrlWithPlaceholder(mContext, imageView, appExhibit, R.drawable.dial_placeholder,radius);
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
