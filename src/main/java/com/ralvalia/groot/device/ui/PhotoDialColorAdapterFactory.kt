/*
 * Each call builds a new ColorAdapter over its own empty mutable list.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.ColorAdapter

object PhotoDialColorAdapterFactory : () -> ColorAdapter {
    override fun invoke(): ColorAdapter = ColorAdapter(mutableListOf())
}
