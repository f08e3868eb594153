/*
 * A BottomDialog whose option list is built from GalleryLocationAdapter rows with no item
 * decoration. Each row shows the option's title, paints its parent with the selected colour when
 * its adapterPosition equals checkPosition and the unselected colour otherwise, and shows an icon
 * loaded from iconUrl only when one is given.
 */
package com.ralvalia.groot.device.adapter

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.base.ui.dialog.BottomDialog
import com.ralvalia.groot.base.ui.image.ImageLoader
import com.ralvalia.groot.base.ui.theme.ResourceLoader
import com.ralvalia.groot.base.ui.widgets.RyLinearLayout
import com.ralvalia.groot.device.ui.R

class GalleryLocationDialog: BottomDialog() {

    override fun createAdapter(options: MutableList<out Option>?, checkPosition: Int): SelectAdapter {
        // The dialog's context is passed so the adapter can resolve colours and load icons.
        return GalleryLocationAdapter(context, options, checkPosition)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        // No divider or spacing decoration is supplied for the option list.
        return null
    }

    class GalleryLocationAdapter(context: Context, options: List<Option>?, checkPosition: Int) : SelectAdapter(context, R.layout.layout_gallery_location_item, options, checkPosition) {
        override fun convert(helper: BaseViewHolder, option: Option) {
            helper.setText(R.id.title, option.title)
            // The background is set on every bind, so a recycled row never keeps another row's
            // highlight.
            helper.setBackgroundColor(R.id.parent,
                ResourceLoader.getColor(
                    context,
                    if (helper.adapterPosition == checkPosition) R.color.selected else R.color.unselected
                )
            )
            // The icon is made visible only for a non-empty iconUrl. Otherwise it is gone, as in the
            // layout.
            if (!TextUtils.isEmpty(option.iconUrl)) {
                helper.setVisible(R.id.icon, true)
                ImageLoader.loadUrl(context, option.iconUrl, helper.getView<ImageView>(R.id.icon))
            } else {
                helper.setGone(R.id.icon, false)
            }
            // The parent's gravity is set on each bind, centring the title and icon vertically.
            helper.getView<RyLinearLayout>(R.id.parent).gravity = Gravity.CENTER_VERTICAL
        }
    }
}
