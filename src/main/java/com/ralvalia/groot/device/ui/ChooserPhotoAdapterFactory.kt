/*
 * Factory lambda returning a fresh ChooserPhotoAdapter over a new empty ArrayList each time it is
 * invoked.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.ChooserPhotoAdapter

import java.util.ArrayList

internal object ChooserPhotoAdapterFactory : () -> ChooserPhotoAdapter {
    override fun invoke(): ChooserPhotoAdapter {
        return ChooserPhotoAdapter(ArrayList())
    }
}
