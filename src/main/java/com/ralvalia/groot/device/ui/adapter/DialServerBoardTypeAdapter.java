/*
 * Builds the dial market board as a vertical list of category cards of two kinds. TYPE_LIST cards
 * hold a nested horizontal row through DialServerBoardItemAdapter. TYPE_DESC cards show only the
 * category's first dial, with its name and label. The device from setDevice sets preview sizes and
 * corner radius for both kinds. openDialDetail sends any tapped dial to a screen chosen by its
 * dial model.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResWrapper;
import com.ralvalia.groot.device.model.entity.DeviceDialMarketResult;
import com.ralvalia.groot.device.ui.AestheticActivity;
import com.ralvalia.groot.device.ui.DeviceWatchDialDetailsActivity;
import com.ralvalia.groot.device.ui.DeviceWatchDialModuleDetailActivity;
import com.ralvalia.groot.device.ui.GalleryActivity;
import com.ralvalia.groot.device.ui.PhotoDialActivity;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.VideoBandActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialServerBoardTypeAdapter extends BaseMultiItemQuickAdapter<DeviceDialMarketResWrapper, BaseViewHolder> {

    public Device device;

    public DialServerBoardTypeAdapter(List<DeviceDialMarketResWrapper> data) {
        super(data);
        // Each wrapper's item type selects one of these two layouts.
        addItemType(DeviceDialMarketResWrapper.TYPE_LIST, R.layout.item_dial_server_board_type_list);
        addItemType(DeviceDialMarketResWrapper.TYPE_DESC, R.layout.item_dial_server_board_type_single);
    }

    @Override
    public void convert(BaseViewHolder helper, DeviceDialMarketResWrapper item) {
        if (helper.getItemViewType() == DeviceDialMarketResWrapper.TYPE_LIST) {
            helper.setText(R.id.tv_category_name, item.getRes().getName());
            RyRecyclerView recyclerView = helper.getView(R.id.rv);

            DialServerBoardItemAdapter adapter = null;
            // A recycled card reuses its nested adapter and hands it the new category's dials. The
            // device is not passed again here, so the nested adapter keeps whatever device it had
            // when it was created.
            if (recyclerView.getAdapter() != null) {
                adapter = (DialServerBoardItemAdapter) recyclerView.getAdapter();
                adapter.setNewData(item.getRes().getDialInfo());
            } else {
                // Turning off vertical scrolling keeps the nested row horizontal-only, so vertical
                // drags scroll the outer board.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                adapter = new DialServerBoardItemAdapter(item.getRes().getDialInfo());
                // The device is handed over only at creation, and only if it is already set.
                if (device != null)
                    adapter.setDevice(device);
                recyclerView.setAdapter(adapter);
            }
            // Set again on every bind so the position is looked up in this card's current dial
            // list, the same list just given to the nested adapter.
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    DeviceDialMarketResult.Res.DialInfo dialInfo = item.getRes().getDialInfo().get(position);
                    openDialDetail(dialInfo);

                }
            });
        } else if (helper.getItemViewType() == DeviceDialMarketResWrapper.TYPE_DESC) {
            ImageView imageView = helper.getView(R.id.iv_dial);
            // Sizing is skipped once a drawable is present. The empty-list branch clears the
            // drawable, so the next bind of that view resizes it again.
            if (imageView.getDrawable() == null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                if (device != null) {
                    layoutParams.width = device.getDeviceCapacity().getDialConfig().getActualDimensionsForUI()[0];
                    layoutParams.height = device.getDeviceCapacity().getDialConfig().getActualDimensionsForUI()[1];
                }
                imageView.setLayoutParams(layoutParams);
            }
            // With no dials, the card's image and click handler are cleared. The text
            // below is still set.
            if (!item.getRes().getDialInfo().isEmpty()) {
                // Default radius of 13 when no device is set, matching the nested item adapter.
                int radius = 13;
                if (device != null)
                    radius = device.getDeviceCapacity().getDialConfig().getRadius();
                ImageLoader.loadRoundedUrlWithPlaceholder(mContext, imageView, item.getRes().getDialInfo().get(0).getAppExhibit(),
                        R.drawable.dial_placeholder,
                        radius);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Always opens the category's first dial, the same one whose preview is
                        // shown.
                        openDialDetail(item.getRes().getDialInfo().get(0));
                    }
                });
            } else {
                imageView.setImageDrawable(null);
                imageView.setOnClickListener(null);
            }
            helper.setText(R.id.tv_category_name, item.getRes().getName())
                    .setText(R.id.tv_category_label, item.getRes().getCategoryInfo());
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Routes by dial model. Module dials get an id and name. Photo, video, style and gallery dials
     * each pass the whole DialInfo as dial_info to their own screen. Any other model, including an
     * unknown one, falls back to the generic details screen with id, name and a one-item list.
     */
    public final void openDialDetail(DeviceDialMarketResult.Res.DialInfo dialInfo) {
        Logger.logInfo(TAG, "onClickItem  " + dialInfo);
        Intent intent;
        // The one-item list is used only by the fallback branch.
        List<DeviceDialMarketResult.Res.DialInfo> dialList = new ArrayList<>();
        dialList.add(dialInfo);
        if (dialInfo.getDialModel() == DeviceDialMarketResult.Res.DialInfo.DIAL_MODEL_MODULE) {
            intent = new Intent(mContext, DeviceWatchDialModuleDetailActivity.class);
            intent.putExtra("dial_id", dialInfo.getId());
            intent.putExtra("dial_name", dialInfo.getDialName());
        } else if (dialInfo.getDialModel() == DeviceDialMarketResult.Res.DialInfo.DIAL_MODEL_PHOTO) {
            intent = new Intent(mContext, PhotoDialActivity.class);
            // Passing the DialInfo object directly compiles only because it is Serializable or
            // Parcelable, so it travels inside the Intent.
            intent.putExtra("dial_info", dialInfo);
        } else if (dialInfo.getDialModel() == DeviceDialMarketResult.Res.DialInfo.DIAL_MODEL_VIDEO) {
            intent = new Intent(mContext, VideoBandActivity.class);
            intent.putExtra("dial_info", dialInfo);
        } else if (dialInfo.getDialModel() == DeviceDialMarketResult.Res.DialInfo.DIAL_MODEL_STYLE) {
            intent = new Intent(mContext, AestheticActivity.class);
            intent.putExtra("dial_info", dialInfo);
        } else if (dialInfo.getDialModel() == DeviceDialMarketResult.Res.DialInfo.DIAL_MODEL_GALLERY) {
            intent = new Intent(mContext, GalleryActivity.class);
            intent.putExtra("dial_info", dialInfo);
        } else {
            intent = new Intent(mContext, DeviceWatchDialDetailsActivity.class);
            intent.putExtra("dial_id", dialInfo.getId());
            intent.putExtra("dial_name", dialInfo.getDialName());
            intent.putExtra("dial_list", (Serializable) dialList);
        }
        mContext.startActivity(intent);
    }
}
