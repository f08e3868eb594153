/*
 * Forwards each IUISetting toggle to the matching property of a Google Maps UiSettings, keeping no
 * state of its own.
 */
package com.ralvalia.mutimap.map.impl

import com.google.android.gms.maps.UiSettings
import com.ralvalia.mutimap.map.comm.IUISetting

class GUISetting(private val settings: UiSettings) : IUISetting {

    override fun setMyLocationButtonEnabled(enable: Boolean) {
        settings.isMyLocationButtonEnabled = enable
    }


    override fun setRotateGesturesEnabled(enable: Boolean) {
        settings.isRotateGesturesEnabled = enable
    }

    override fun setScrollGesturesEnabled(enable: Boolean) {
        settings.isScrollGesturesEnabled = enable
    }

    override fun setTiltGesturesEnabled(enable: Boolean) {
        settings.isTiltGesturesEnabled = enable
    }

    /**
     * The zoom buttons and zoom gestures are toggled independently; disabling one leaves the other
     * unchanged.
     */
    override fun setZoomControlsEnabled(enable: Boolean) {
        settings.isZoomControlsEnabled = enable
    }

    override fun setZoomGesturesEnabled(enable: Boolean) {
        settings.isZoomGesturesEnabled = enable
    }

}
