/*
 * Factory lambda returning a new LocationAdapter over an empty ArrayList each time it runs.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.LocationAdapter

import java.util.ArrayList

internal object LocationAdapterFactory : () -> LocationAdapter {
    override fun invoke(): LocationAdapter {
        return LocationAdapter(ArrayList())
    }
}
