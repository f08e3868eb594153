/*
 * Factory lambda that creates a new AestheticStyleAdapter over an empty ArrayList on each call.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.device.adapter.AestheticStyleAdapter

import java.util.ArrayList

internal object AestheticStyleAdapterFactory : () -> AestheticStyleAdapter {
    override fun invoke(): AestheticStyleAdapter {
        return AestheticStyleAdapter(ArrayList())
    }

}
