/*
 * Lists leaderboard dials, each as a name and a rounded preview image. When a device has been set,
 * every preview is sized to that device's UI dial dimensions. Tapping a row opens the dial details
 * screen for that single dial.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.content.Intent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.ui.DeviceWatchDialDetailsActivity;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialLeaderBoardAdapter extends BaseQuickAdapter<DeviceDialMarketResult.Res.DialInfo, BaseViewHolder> {

    /**
     * Read on every bind, so rows bound before setDevice keep their layout size until they are
     * bound again.
     */
    public Device device;

    public DialLeaderBoardAdapter(List<DeviceDialMarketResult.Res.DialInfo> list) {
        super(R.layout.item_dial_leader_board, list);
    }

    @Override
    public void convert(BaseViewHolder holder, DeviceDialMarketResult.Res.DialInfo dialInfo) {
        holder.setText(R.id.tv_name, dialInfo.getDialName());
        RyImageView imageView = holder.getView(R.id.iv_face);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        if (device != null) {
            // Index 0 of the dimension array is the width and index 1 is the height. Without a
            // device the size from the item layout is kept.
            layoutParams.width = device.getDeviceCapacity().getDialConfig().getActualDimensionsForUI()[0];
            layoutParams.height = device.getDeviceCapacity().getDialConfig().getActualDimensionsForUI()[1];
            imageView.setLayoutParams(layoutParams);
        }
        ImageLoader.loadRoundedUrlWithPlaceholder(mContext, imageView, dialInfo.getAppExhibit(), R.drawable.dial_placeholder, 13);
        holder.setOnClickListener(R.id.constraintLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen receives a list holding only this dial. The ArrayList is cast
                // to Serializable because putExtra has no List overload.
                List<DeviceDialMarketResult.Res.DialInfo> dialList = new ArrayList<>();
                dialList.add(dialInfo);
                Intent intent = new Intent(mContext, DeviceWatchDialDetailsActivity.class);
                intent.putExtra("dial_list", (Serializable) dialList);
                intent.putExtra("dial_id", dialInfo.getId());
                mContext.startActivity(intent);
            }
        });
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
