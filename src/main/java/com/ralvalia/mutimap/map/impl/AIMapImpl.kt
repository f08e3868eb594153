/*
 * Adapts an AMap to the IMap interface, converting the shared LatLng, MarkConfig and
 * DrawLinesConfig values into AMap model objects before each call. Camera methods build one
 * CameraUpdate and either animate to it or jump. moveCamera first scales its 0–100 zoom through
 * toZoomLevel, which reads the map's zoom limits at call time. Added polylines and markers, and
 * the map's UiSettings, come back inside the APolyline, AMarker and AUISetting wrappers.
 */
package com.ralvalia.mutimap.map.impl

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.PolylineOptions
import com.ralvalia.mutimap.map.IMap
import com.ralvalia.mutimap.map.comm.DrawLinesConfig
import com.ralvalia.mutimap.map.comm.IMarker
import com.ralvalia.mutimap.map.comm.IPolyline
import com.ralvalia.mutimap.map.comm.LatLng
import com.ralvalia.mutimap.map.comm.MarkConfig
import com.ralvalia.mutimap.map.comm.Type

class AIMapImpl(val map: AMap, context: Context) : IMap {
    private val applicationContext: Context = context.applicationContext

    /**
     * Takes zoom as a raw AMap zoom level, whereas moveCamera treats its zoom argument as a 0–100
     * value scaled by toZoomLevel.
     */
    override fun setZoom(zoom: Float) {
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom))
    }


    /**
     * Only NIGHT selects the night type; NORMAL and every other Type value give the normal type.
     */
    override fun setMapType(type: Type) {
        when (type) {
            Type.NORMAL -> {
                map.mapType = AMap.MAP_TYPE_NORMAL
            }
            Type.NIGHT -> {
                map.mapType = AMap.MAP_TYPE_NIGHT
            }
            else -> {
                map.mapType = AMap.MAP_TYPE_NORMAL
            }
        }
    }

    override fun clear() {
        map.clear()
    }

    override fun moveCamera(target: LatLng, zoom: Float, animate: Boolean) {
        val targetPosition = com.amap.api.maps.model.LatLng(target.latitude, target.longitude)
        val zoomLevel = toZoomLevel(zoom)
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(targetPosition, zoomLevel))
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(targetPosition, zoomLevel))
        }
    }


    override fun addPolyline(points: List<LatLng>, config: DrawLinesConfig): IPolyline {
        val polylineOptions = PolylineOptions().apply {
            this.color(config.color)
            this.width(config.width)
            this.visible(config.visible)
            // Whether the line is dotted follows config.geodesic.
            this.isDottedLine = config.geodesic
            lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
            lineCapType(PolylineOptions.LineCapType.LineCapRound)
        }
        // Each point becomes a new AMap LatLng in list order, so the line joins the points in the
        // order given; an empty list still reaches map.addPolyline.
        for (p in points) {
            polylineOptions.add(com.amap.api.maps.model.LatLng(p.latitude, p.longitude))
        }

        return APolyline(
            map.addPolyline(polylineOptions)
        )
    }

    /**
     * All targets widen one bounding box, and padding is the pixel margin kept between that box
     * and the map's edges; a single target collapses the box to one point.
     */
    override fun moveCameraBounds(targets: List<LatLng>, padding: Int, animate: Boolean) {
        val boundsBuilder = LatLngBounds.builder()
        for (target in targets) {
            val newTarget = com.amap.api.maps.model.LatLng(target.latitude, target.longitude)
            boundsBuilder.include(newTarget)
        }

        if (animate) {
            map.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(), padding
                )
            )
        } else {
            map.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    boundsBuilder.build(), padding
                )
            )
        }
    }


    /**
     * The one flag drives both the traffic layer and the my-location layer, so enabling traffic
     * also starts location display and disabling it stops both.
     */
    override fun setTrafficEnabled(enabled: Boolean) {
        // 定位间隔 2000 毫秒
        val myLocationStyle = MyLocationStyle()
        // Location updates are requested every 2000 ms. This style is applied before my-location
        // is switched on or off, as the map screen's location button needs it.
        myLocationStyle.interval(2000)
        map.myLocationStyle = myLocationStyle
        map.isMyLocationEnabled = enabled
        map.isTrafficEnabled = enabled
    }

    override fun addMarker(config: MarkConfig): IMarker {
        val markerOptions = MarkerOptions().apply {
            alpha(config.alpha)
            anchor(config.anchorV, config.anchorU)
            position(com.amap.api.maps.model.LatLng(config.position.latitude, config.position.longitude))
            draggable(config.draggable)
            title(config.snippet)
            // The icon is chosen in order: a bitmap if one is given, then config.getZIndex() used as a
            // resource id unless it is -1, otherwise the default marker.
            icon(when {
              config.icon != null -> { BitmapDescriptorFactory.fromBitmap(config.icon) }
              config.getZIndex() != -1 -> { BitmapDescriptorFactory.fromResource(config.getZIndex()) }
              else -> { BitmapDescriptorFactory.defaultMarker() }
            })
            snippet(config.title)
            visible(config.visible)
            setFlat(config.flat)
            rotateAngle(config.rotation)
            zIndex(config.elevation)
        }
        return AMarker(
            map.addMarker(markerOptions)
        )
    }

    /**
     * Builds a new AUISetting on each call; the wrapper holds only the UiSettings reference and
     * forwards setters to it.
     */
    override fun getUiSettings(): AUISetting {
        return AUISetting(
            map.uiSettings
        )
    }

    /**
     * Clamps progress to 0–100, divides by 100 and interpolates between the map's minimum and
     * maximum zoom levels. With limits 3 and 20, progress 50 gives 3 + 17 × 0.5 = 11.5, while 150
     * clamps to 100 and gives 20. NaN fails both comparisons and passes through, so the result is
     * NaN.
     */
    fun toZoomLevel(progress: Float): Float {
        var clamped = progress
        if (clamped > 100) {
            clamped = 100f
        } else if (clamped < 0) {
            clamped = 0f
        }

        clamped /= 100
        val minZoomLevel = map.minZoomLevel
        val maxZoomLevel = map.maxZoomLevel

        return minZoomLevel + (maxZoomLevel - minZoomLevel) * clamped
    }
}
