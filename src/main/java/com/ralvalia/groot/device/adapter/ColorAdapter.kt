/*
 * Shows colour swatches from DeviceDialColorBean items, tinting each image with the item's
 * colorValue and showing a selection mark on the row whose layoutPosition equals selectedPosition;
 * changing selectedPosition does not notify the adapter.
 */
package com.ralvalia.groot.device.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.base.ui.widgets.RyImageView
import com.ralvalia.groot.device.model.entity.DeviceDialColorBean
import com.ralvalia.groot.device.ui.R

class ColorAdapter (list: List<DeviceDialColorBean?>) : BaseQuickAdapter<DeviceDialColorBean, BaseViewHolder>(R.layout.device_colorchooser_item, list) {

    var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder?, item: DeviceDialColorBean?) {
        val rnIv = helper?.getView<RyImageView>(R.id.colorImage)
        item?.run {
            // The first item shows the image without a tint
            rnIv?.setColorFilter(if (helper?.layoutPosition == 0) {
                Color.TRANSPARENT
            } else {
                colorValue
            })
        }
        helper?.setVisible(R.id.colorSelected, selectedPosition == helper.layoutPosition)
    }
}
