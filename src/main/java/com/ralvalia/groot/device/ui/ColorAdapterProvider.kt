/*
 * Supplies a new ColorAdapter backed by a fresh empty list on every invocation.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.ColorAdapter

private object ColorAdapterProvider : () -> ColorAdapter {
    override fun invoke(): ColorAdapter {
        return ColorAdapter(arrayListOf())
    }

}
