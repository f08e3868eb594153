/*
 * Returns a new RtkWatchFaceBg made with its no-argument constructor.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.global.device.model.RtkWatchFaceBg

internal inline fun WatchFaceBgInitializer(): RtkWatchFaceBg {

    return RtkWatchFaceBg()
}
