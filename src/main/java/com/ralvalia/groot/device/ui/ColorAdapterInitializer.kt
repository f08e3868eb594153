package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.ColorAdapter

/**
 * Each call gives the adapter its own empty color list.
 */
internal inline fun ColorAdapterInitializer(): ColorAdapter {
    val colors=arrayListOf<Int>()
    return ColorAdapter(colors)
}
