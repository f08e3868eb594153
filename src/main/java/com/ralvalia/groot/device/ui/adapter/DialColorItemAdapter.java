/*
 * Shows dial colour swatches with exactly one marked as selected, tracked by adapter position.
 * Tapping a different swatch moves the selection, redraws the list and reports that swatch's
 * colour value to the listener.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.device.model.entity.DeviceDialColorBean;
import com.ralvalia.groot.device.ui.R;

public class DialColorItemAdapter extends BaseQuickAdapter<DeviceDialColorBean, BaseViewHolder> {

    /**
     * Starts at 0, so the first swatch is selected before any tap.
     */
    public int selectedPosition = 0;

    public OnColorClickListener listener;


    @Override
    public void convert(BaseViewHolder helper, DeviceDialColorBean item) {
        ImageView imageView = helper.getView(R.id.iv_icon);
        ImageLoader.loadImageRes(mContext, item.getRes(), imageView);

        int position = helper.getLayoutPosition();

        if (selectedPosition == position) {
            // setGone takes a visible flag, so true shows the selection mark and false hides it.
            helper.setGone(R.id.iv_select, true);
        } else {
            helper.setGone(R.id.iv_select, false);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the swatch that is already selected does nothing and sends no callback.
                if (selectedPosition == position) {
                    return;
                }
                selectedPosition = position;
                // A full refresh is needed so the previously selected row is rebound and loses its
                // mark.
                notifyDataSetChanged();
                // With no listener set, the selection still moves but nothing is reported.
                if (listener != null) {
                    listener.onColorSelected(item.getColorValue());
                }
            }
        });
    }

    protected DialColorItemAdapter() {
        super(0);
    }

    public interface OnColorClickListener {
        void onColorSelected(int colorValue);
    }


}
