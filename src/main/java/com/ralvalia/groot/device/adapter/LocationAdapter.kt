/*
 * Shows a grid of watch band placement choices, each a WatchBandView sized to the device's dial UI
 * dimensions with a selection mark sized to its choose dimensions. The band position drawn comes
 * from the row's layoutPosition, not from the Int item. The mark shows on the row whose
 * layoutPosition equals selectedPosition, and changing that value does not notify the adapter.
 */
package com.ralvalia.groot.device.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.view.WatchBandView
import com.ralvalia.groot.global.device.Device

/**
 * Items 0 to 5 show the watch band positions 1 to 6.
 */
class LocationAdapter(list: List<Int?>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.device_location_item, list) {
    var selectedPosition: Int = 0
    var device: Device? = null
        set(value) {
            // A null assignment is ignored, so the last device set stays in use.
            value?.let { field = it }
        }

    override fun convert(helper: BaseViewHolder?, item: Int?) {
        val watermarkIV = helper?.getView<WatchBandView>(R.id.watermarkIV)
        val selectorIV = helper?.getView<ImageView>(R.id.locationSelected)
        val upperLayoutParams = watermarkIV?.layoutParams
        val downLayoutParams = selectorIV?.layoutParams

        device?.let {
            // Index 0 of each dimensions array is used as the width and index 1 as the height.
            upperLayoutParams?.width = it.getDeviceCapacity().dialConfig.actualDimensionsForUI[0]
            upperLayoutParams?.height = it.getDeviceCapacity().dialConfig.actualDimensionsForUI[1]
            watermarkIV?.layoutParams = upperLayoutParams

            downLayoutParams?.width = it.getDeviceCapacity().dialConfig.actualDimensionsForChoose[0]
            downLayoutParams?.height = it.getDeviceCapacity().dialConfig.actualDimensionsForChoose[1]
            selectorIV?.layoutParams = downLayoutParams
        }

        // For example, row 3 draws position 4. A row at index 6 or beyond matches no branch, so
        // its view keeps whatever position it was last given.
        when (helper?.layoutPosition) {
            0 -> {
                watermarkIV?.setPosition(1)
            }
            1 -> {
                watermarkIV?.setPosition(2)
            }
            2 -> {
                watermarkIV?.setPosition(3)
            }
            3 -> {
                watermarkIV?.setPosition(4)
            }
            4 -> {
                watermarkIV?.setPosition(5)
            }
            5 -> {
                watermarkIV?.setPosition(6)
            }
        }
        // Only the row at selectedPosition shows the mark; every other bound row hides it.
        helper?.setVisible(R.id.locationSelected, selectedPosition == helper.layoutPosition)
    }
}
