/*
 * Supplies a new VideoChooserAdapter backed by a fresh empty list on every invocation.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.VideoChooserAdapter

private object VideoChooserAdapterProvider : () -> VideoChooserAdapter {
    override fun invoke(): VideoChooserAdapter {
        return VideoChooserAdapter(arrayListOf())
    }

}
