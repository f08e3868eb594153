/*
 * Switches for a map's zoom controls, gestures and my-location button, reached through
 * IMap.getUiSettings; each one takes an enabled flag.
 */
package com.ralvalia.mutimap.map.comm

interface IUISetting {
    fun setZoomControlsEnabled(isEnable: Boolean)

    fun setTiltGesturesEnabled(enabled: Boolean)

    fun setScrollGesturesEnabled(enabled: Boolean)

    fun setRotateGesturesEnabled(isEnable: Boolean)

    fun setZoomGesturesEnabled(isEnable: Boolean)

    fun setMyLocationButtonEnabled(isEnable: Boolean)
}
