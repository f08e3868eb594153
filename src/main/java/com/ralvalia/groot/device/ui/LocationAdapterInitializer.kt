/*
 * Builds a LocationAdapter over a new, empty list of Int items.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.LocationAdapter

internal inline fun LocationAdapterInitializer(): LocationAdapter {
    val locations=arrayListOf<Int>()
    return LocationAdapter(locations)
}
