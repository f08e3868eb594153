/*
 * Each call supplies a new ChooserPhotoAdapter backed by its own empty mutable list.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.ChooserPhotoAdapter

object PhotoDialChooserPhotoAdapterFactory : () -> ChooserPhotoAdapter {
    override fun invoke(): ChooserPhotoAdapter = ChooserPhotoAdapter(mutableListOf())
}
