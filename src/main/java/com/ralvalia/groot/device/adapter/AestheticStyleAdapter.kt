/*
 * Binds a list of ImageStyle items as rounded thumbnails and marks one of them as selected.
 * convert sizes each image to the device's dial UI dimensions when a device is set, loads the
 * style's uri with corner radius 12, and shows the selection mark only on the row whose
 * layoutPosition equals selectedPosition. onBindViewHolder runs that through super, then also
 * hands the same item to the row's data binding. Setting selectedPosition does not notify the
 * adapter, so callers must refresh rows for the mark to move.
 */
package com.ralvalia.groot.device.adapter

import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.base.ui.image.ImageLoader
import com.ralvalia.groot.device.model.entity.ImageStyle
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.ui.databinding.DeviceAestheticStyleItemBinding
import com.ralvalia.groot.global.device.Device

class AestheticStyleAdapter(list: List<ImageStyle>) : BaseQuickAdapter<ImageStyle, BaseViewHolder>(R.layout.device_aesthetic_style_item, list) {
    /**
     * Index of the marked row, compared with layoutPosition on each bind; the first row is marked
     * by default.
     */
    var selectedPosition: Int = 0
    var device: Device? = null
        set(value) {
            // A null assignment is ignored, so once a device is set it cannot be cleared and rows
            // keep that device's sizes.
            value?.let { field = it }
        }

    override fun convert(helper: BaseViewHolder?, item: ImageStyle?) {
        val imageView = helper?.getView<ImageView>(R.id.styleImage)
        val layoutParams = imageView?.layoutParams
        device?.let {
            // Index 0 of actualDimensionsForUI is used as the width and index 1 as the height.
            layoutParams?.width = it.getDeviceCapacity().dialConfig.actualDimensionsForUI[0]
            layoutParams?.height = it.getDeviceCapacity().dialConfig.actualDimensionsForUI[1]
            imageView?.layoutParams = layoutParams
        }
        ImageLoader.loadRoundedUri(mContext, helper?.getView(R.id.styleImage), item?.uri, 12)

        helper?.setVisible(R.id.styleSelected, selectedPosition == helper.layoutPosition)
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // super calls convert for this row first; the binding for the row's view is then fetched
        // or created and given the item at the same position.
        super.onBindViewHolder(holder, position)
        val binding: DeviceAestheticStyleItemBinding? = DataBindingUtil.bind(holder.itemView)
        binding?.run {
            setStyle(mData[position])
        }
    }
}
