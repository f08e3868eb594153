package com.ralvalia.groot.global.device.model

import android.graphics.Bitmap
import java.io.Serializable

/**
 * Background bitmap and its thumbnail for a watch face; either may be null.
 */
data class RtkWatchFaceBg(
    var bitmap: Bitmap? = null,
    var thumbnailBitmap: Bitmap? = null
) : Serializable
