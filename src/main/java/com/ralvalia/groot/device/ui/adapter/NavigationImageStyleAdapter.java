/*
 * Lists image styles as a draggable strip of thumbnails with names underneath. The selected
 * position gets a border and green name text, and every other item gets no border and grey text.
 * The base adapter starts with null data, so items are supplied later through the base adapter.
 * Delete clicks are routed with their ImageStyle to an optional listener.
 */
package com.ralvalia.groot.device.ui.adapter;

import android.graphics.Color;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.base.ui.widgets.StrokeImageView;
import com.ralvalia.groot.device.model.entity.ImageStyle;
import com.ralvalia.groot.device.ui.R;

public class NavigationImageStyleAdapter extends BaseItemDraggableAdapter<ImageStyle, BaseViewHolder> {
    public int selectedPosition;
    public OnDelClickListener delClickListener;

    /**
     * Null data means the list starts empty until the base adapter is given items.
     */
    protected NavigationImageStyleAdapter() {
        super(null);
    }

    @Override
    public void convert(BaseViewHolder helper, ImageStyle item) {
        StrokeImageView imageView = helper.getView(R.id.strokeImageView);
        // A click handler is attached to the delete icon, but the next line hides the icon on
        // every bind, so taps reach it only if something shows the icon again.
        helper.getView(R.id.ivDelete).setOnClickListener(view -> notifyDelClick(item, view));
        helper.setVisible(R.id.ivDelete, false);
        ImageLoader.loadUri(mContext, item.getUri(), imageView);
        helper.setText(R.id.tvStyleName, item.getName());
        // Selected item: border 2 and text #00E07F. Otherwise: border 0 and #8C8C8C, which also
        // clears the highlight from recycled views.
        if (selectedPosition == helper.getLayoutPosition()) {
            imageView.setBorderWidth(2);
            helper.setTextColor(R.id.tvStyleName, Color.parseColor("#00E07F"));
        } else {
            imageView.setBorderWidth(0);
            helper.setTextColor(R.id.tvStyleName, Color.parseColor("#8C8C8C"));
        }
    }

    /**
     * Ignores the tap when no listener is set.
     */
    private void notifyDelClick(ImageStyle item, View view) {
        if (delClickListener != null) {
            delClickListener.onDelClick(item);
        }
    }

    public interface OnDelClickListener {
        void onDelClick(ImageStyle item);
    }
}
