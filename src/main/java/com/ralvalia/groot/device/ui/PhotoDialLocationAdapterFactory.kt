/*
 * Each call returns a new LocationAdapter holding its own empty mutable list.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.LocationAdapter

object PhotoDialLocationAdapterFactory : () -> LocationAdapter {
    override fun invoke(): LocationAdapter = LocationAdapter(mutableListOf())
}
