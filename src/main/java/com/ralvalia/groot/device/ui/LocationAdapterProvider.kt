/*
 * Supplies a new LocationAdapter backed by a fresh empty list on every invocation.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.LocationAdapter

private object LocationAdapterProvider : () -> LocationAdapter {
    override fun invoke(): LocationAdapter {
        return LocationAdapter(arrayListOf())
    }

}
