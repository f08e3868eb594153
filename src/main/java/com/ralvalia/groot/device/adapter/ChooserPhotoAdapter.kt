/*
 * Lists chosen photo Uris in a draggable grid, each with a delete control and a selection marker.
 * On a full bind (no payloads) it sizes the photo to the device's dial UI dimensions and the
 * marker to its choose dimensions, loads the Uri with corner radius 12, and registers the delete
 * icon and the photo as child click views. A payload bind skips all of that and only toggles the
 * marker, so a selection change can be redrawn without reloading the photo. convert is empty, so
 * all drawing happens in onBindViewHolder.
 */
package com.ralvalia.groot.device.adapter

import android.net.Uri
import android.widget.ImageView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.base.ui.image.ImageLoader
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.global.device.Device

class ChooserPhotoAdapter(list: List<Uri?>) : BaseItemDraggableAdapter<Uri, BaseViewHolder>(R.layout.groot_device_choose_photo_item, list) {
    var selectedPosition: Int = 0
    var device: Device? = null
        set(value) {
            // A null assignment is ignored, so the last device set stays in use.
            value?.let { field = it }
        }

    override fun convert(helper: BaseViewHolder?, item: Uri?) {
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            val watermarkIV = holder.getView<ImageView>(R.id.image)
            val selectorIV = holder.getView<ImageView>(R.id.rnImage)
            val viewLayoutParams = watermarkIV.layoutParams
            val selectorIVLayoutParams = selectorIV.layoutParams
            device?.let {
                viewLayoutParams.width = it.getDeviceCapacity().dialConfig.actualDimensionsForUI[0]
                viewLayoutParams.height = it.getDeviceCapacity().dialConfig.actualDimensionsForUI[1]

                selectorIVLayoutParams.width = it.getDeviceCapacity().dialConfig.actualDimensionsForChoose[0]
                selectorIVLayoutParams.height = it.getDeviceCapacity().dialConfig.actualDimensionsForChoose[1]
            }

            // The params are reassigned even with no device, which leaves the sizes from the
            // layout unchanged.
            watermarkIV.layoutParams = viewLayoutParams
            selectorIV.layoutParams = selectorIVLayoutParams
            ImageLoader.loadRoundedUri(mContext, holder.getView(R.id.image), mData[position], 12)
            holder.addOnClickListener(R.id.deleteIV)
            holder.addOnClickListener(R.id.image)
        }
        // This sits outside the payload check, so a notify with a payload moves the marker to the
        // row whose layoutPosition equals selectedPosition.
        holder.setVisible(R.id.rnImage, selectedPosition == holder.layoutPosition)
    }
}
