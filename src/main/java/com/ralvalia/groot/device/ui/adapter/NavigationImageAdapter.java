/*
 * Renders a draggable strip of image thumbnails, drawing a border of width 2 around the one at
 * selectedPosition and width 0 around the rest. Taps on each item's delete icon go to an optional
 * listener along with that item's Uri. Setting selectedPosition does not redraw anything by
 * itself, so the caller must notify the adapter for convert to run again and move the border.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.net.Uri;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.StrokeImageView;
import com.ralvalia.groot.device.ui.R;

import java.util.List;

public class NavigationImageAdapter extends BaseItemDraggableAdapter<Uri, BaseViewHolder> {
    /**
     * Layout position of the highlighted thumbnail; it starts at 0, so the first item is
     * highlighted until this is changed.
     */
    public int selectedPosition = 0;
    public OnDelClickListener delClickListener;

    public NavigationImageAdapter(List<Uri> data) {
        super(R.layout.device_item_navigation_image, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Uri item) {
        StrokeImageView imageView = helper.getView(R.id.strokeImageView);
        // The lambda captures this bind's item, so after a view is recycled a tap reports the Uri
        // it now shows.
        helper.getView(R.id.ivDelete).setOnClickListener(view -> notifyDelClick(item, view));
        ImageLoader.loadUri(mContext, item, imageView);
        // With selectedPosition 1, only the second row gets width 2; the else branch resets
        // recycled views that were highlighted before.
        if (selectedPosition == helper.getLayoutPosition()) {
            imageView.setBorderWidth(2);
        } else {
            imageView.setBorderWidth(0);
        }
    }

    /**
     * Taps that arrive before a listener is set are dropped.
     */
    private void notifyDelClick(Uri item, View view) {
        if (delClickListener != null) {
            delClickListener.onDelClick(item);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnDelClickListener(OnDelClickListener listener) {
        this.delClickListener = listener;
    }

    /**
     * This only stores the value; the border moves on the next bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnDelClickListener {
        void onDelClick(Uri item);
    }
}
