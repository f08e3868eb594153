/*
 * Builds a ColorAdapter over a new, empty, mutable list of DeviceDialColorBean items.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.ColorAdapter
import com.ralvalia.groot.device.model.entity.DeviceDialColorBean

internal inline fun ColorAdapterInitializer(): ColorAdapter {
    val colors=arrayListOf<DeviceDialColorBean>()
    return ColorAdapter(colors)
}
