package com.ralvalia.groot.global.device.model

import android.graphics.Bitmap
import java.io.Serializable

/**
 * Background bitmap and its thumbnail for a watch face; either may be null. A Bitmap is not
 * Serializable, so both are transient and come back null from a serialized copy.
 */
data class RtkWatchFaceBg(
    @Transient var bitmap: Bitmap? = null,
    @Transient var thumbnailBitmap: Bitmap? = null
) : Serializable
