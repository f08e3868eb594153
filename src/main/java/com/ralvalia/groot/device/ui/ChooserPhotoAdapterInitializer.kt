/*
 * Builds a ChooserPhotoAdapter over a new, empty list of photo Uris.
 */
package com.ralvalia.groot.device.ui

import android.net.Uri
import com.ralvalia.groot.device.adapter.ChooserPhotoAdapter

internal inline fun ChooserPhotoAdapterInitializer(): ChooserPhotoAdapter {
    val photos=arrayListOf<Uri>()
    return ChooserPhotoAdapter(photos)
}
