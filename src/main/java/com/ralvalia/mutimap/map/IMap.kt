/*
 * Map operations that callers use without knowing the map engine behind them. zoomToBounds and
 * animateCamera are default helpers that forward to moveCameraBounds and moveCamera with animation
 * on, so an implementer only has to supply the abstract members.
 */
package com.ralvalia.mutimap.map

import com.ralvalia.mutimap.map.comm.DrawLinesConfig
import com.ralvalia.mutimap.map.comm.IMarker
import com.ralvalia.mutimap.map.comm.IPolyline
import com.ralvalia.mutimap.map.comm.IUISetting
import com.ralvalia.mutimap.map.comm.LatLng
import com.ralvalia.mutimap.map.comm.MarkConfig
import com.ralvalia.mutimap.map.comm.Type

interface IMap {
    fun setZoom(zoomSize: Float)

    fun setMapType(type: Type)

    fun zoomToBounds(targets: List<LatLng>, padding: Int) {
        moveCameraBounds(targets, padding, true)
    }

    fun clear()

    fun moveCamera(latlng: LatLng, zoom: Float, animation: Boolean)

    /**
     * Returns a handle for the drawn line; IPolyline declares no members.
     */
    fun addPolyline(latLngList: List<LatLng>, linesConfig: DrawLinesConfig): IPolyline

    fun getUiSettings(): IUISetting

    fun moveCameraBounds(boundsList: List<LatLng>, padding: Int, animation: Boolean)

    fun animateCamera(target: LatLng, zoom: Float) {
        moveCamera(target, zoom, true)
    }

    fun setTrafficEnabled(enable: Boolean)

    fun addMarker(markConfig: MarkConfig): IMarker

}
