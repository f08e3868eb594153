/*
 * Shows each image Uri in a draggable list as a ClipViewLayout, sizing the crop frame from the
 * device's dial dimensions when a Device has been set. Every finished image load increments a
 * shared atomic counter, and when the counter equals the item count the OnLoadFinishListener is
 * told that all images are loaded. The device is read only at bind time, so setDevice must come
 * before items bind for the crop size to apply.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.net.Uri;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.widgets.ClipViewLayout;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.Device;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageDetailAdapter extends BaseItemDraggableAdapter<Uri, BaseViewHolder> {

    /**
     * Running total of completed image loads across all binds; it is atomic so that each
     * completion callback counts exactly once.
     */
    public final AtomicInteger loadCount = new AtomicInteger();
    public OnLoadFinishListener listener;
    public Device device;

    public ImageDetailAdapter(List<Uri> data) {
        super(R.layout.device_item_image_detail, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Uri item) {
        ClipViewLayout view = helper.getView(R.id.clipViewLayout);
        if (device != null) {
            // Index 0 of the crop dimensions is used as the width and index 1 as the height.
            int width = device.getDeviceCapacity().getDialConfig().getActualDimensionsForCrop()[0];
            int height = device.getDeviceCapacity().getDialConfig().getActualDimensionsForCrop()[1];
            view.getClipView().setClipSize(width, height);
        }
        // The method reference is the completion callback, so each bound item adds one to
        // loadCount when its image finishes.
        view.setImage(item, this::countLoadedImage);
    }

    private void countLoadedImage() {
        // The test is equality: with 3 items the listener fires on the third load only, and later
        // loads fire nothing because the counter is not reset here.
        if (loadCount.addAndGet(1) == getItemCount()) {
            if (this.listener != null) {
                this.listener.onLoadFinish();
            }
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setOnLoadFinishListener(OnLoadFinishListener listener) {
        this.listener = listener;
    }

    public interface OnLoadFinishListener {
        void onLoadFinish();
    }
}
