/*
 * Lists chosen video Uris in a draggable grid, each cell sized to the device's dial UI dimensions,
 * with a selection marker sized to its choose dimensions. Glide loads each Uri with a rounded
 * transform into a custom view target that always shows a still image. The marker is compared
 * against adapterPosition offset by the header count, unlike the other adapters here, which
 * compare layoutPosition. Clicks on the delete icon and the image are registered as child clicks
 * on every bind.
 */
package com.ralvalia.groot.device.adapter

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralvalia.groot.base.ui.widgets.GlideRoundTransform
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.global.device.Device

class VideoChooserAdapter(list: List<Uri?>): BaseItemDraggableAdapter<Uri, BaseViewHolder>(R.layout.groot_device_choose_photo_item, list) {

    var selectedPosition: Int = 0
    var device: Device? = null
        set(value) {
            // A null assignment is ignored, so the last device set stays in use.
            value?.let { field = it }
        }

    override fun convert(helper: BaseViewHolder?, item: Uri?) {
        val imageView = helper?.getView<ImageView>(R.id.image)
        val selectorIV = helper?.getView<ImageView>(R.id.rnImage)
        val viewLayoutParams = imageView?.layoutParams
        val selectorIVLayoutParams = selectorIV?.layoutParams
        device?.let {
            // Index 0 is used as the width and index 1 as the height, for both the image and the
            // marker.
            viewLayoutParams?.width = it.getDeviceCapacity().dialConfig.actualDimensionsForUI[0]
            viewLayoutParams?.height = it.getDeviceCapacity().dialConfig.actualDimensionsForUI[1]
            imageView?.layoutParams = viewLayoutParams

            selectorIVLayoutParams?.width = it.getDeviceCapacity().dialConfig.actualDimensionsForChoose[0]
            selectorIVLayoutParams?.height = it.getDeviceCapacity().dialConfig.actualDimensionsForChoose[1]
            selectorIV?.layoutParams = selectorIVLayoutParams
        }
        // adapterPosition counts header rows, so with one header and selectedPosition 2 the marker
        // shows at adapter position 3. INVISIBLE keeps the marker's layout space, so the cell does
        // not change size when selection moves.
        selectorIV?.visibility = if (helper?.adapterPosition == selectedPosition + headerLayoutCount) View.VISIBLE else View.INVISIBLE
        // Glide loads into a custom view target on the ImageView so a GifDrawable can be
        // swapped for a still bitmap. The rounded transform uses radius 12.
        imageView?.let { iv ->
            Glide.with(mContext).load(item)
                    .transform(GlideRoundTransform(mContext, 12))
                    .into(object : DrawableImageViewTarget(iv) {
                        // Overriding onResourceReady bypasses the base target's own handling, so
                        // the drawable is never started as an animation and the transition is not
                        // run.
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            // For animated content only the first frame is shown
                            if (resource is GifDrawable) {
                                // The target is bound to the view, so a new load on it replaces
                                // the previous request.
                                view.setImageBitmap(resource.firstFrame)
                            } else {
                                // Other drawables, such as a still frame, are set as delivered
                                // after the rounded transform.
                                view.setImageDrawable(resource)
                            }
                        }
                    })
        }
        // Registering both views on each bind makes them report through the adapter's child click
        // listener, which has to tell a delete tap from a tap on the image.
        helper?.addOnClickListener(R.id.deleteIV)
        helper?.addOnClickListener(R.id.image)
    }
}
