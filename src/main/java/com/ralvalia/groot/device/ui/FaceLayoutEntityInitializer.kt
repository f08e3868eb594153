/*
 * Returns a new WstWatchFace made with its no-argument constructor.
 */
package com.ralvalia.groot.device.ui

import com.ralvalia.groot.global.device.model.WstWatchFace

internal inline fun FaceLayoutEntityInitializer(): WstWatchFace {
    return WstWatchFace()
}
