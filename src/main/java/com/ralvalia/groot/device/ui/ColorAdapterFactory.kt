/*
 * Factory lambda creating a ColorAdapter over a new empty list on each call.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.ColorAdapter

import java.util.ArrayList

internal object ColorAdapterFactory : () -> ColorAdapter {
    override fun invoke(): ColorAdapter {
        return ColorAdapter(ArrayList())
    }
}
