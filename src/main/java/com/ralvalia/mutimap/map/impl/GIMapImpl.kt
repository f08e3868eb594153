/*
 * Adapts a GoogleMap to the IMap interface, converting the shared LatLng, MarkConfig and
 * DrawLinesConfig values into Google Maps model objects before each call. Map types are expressed
 * as styles: a night style loaded from a raw resource at construction, and a null style for
 * normal. Camera moves either animate or jump, and moveCamera scales its 0–100 zoom through
 * toZoomLevel. Polylines, markers and UI settings come back wrapped in GPolyline, GMarker and
 * GUISetting.
 */
package com.ralvalia.mutimap.map.impl

import android.content.Context
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.ralvalia.mutimap.R
import com.ralvalia.mutimap.map.IMap
import com.ralvalia.mutimap.map.comm.DrawLinesConfig
import com.ralvalia.mutimap.map.comm.IMarker
import com.ralvalia.mutimap.map.comm.IPolyline
import com.ralvalia.mutimap.map.comm.LatLng
import com.ralvalia.mutimap.map.comm.MarkConfig
import com.ralvalia.mutimap.map.comm.Type

class GIMapImpl(val map: GoogleMap, context: Context) : IMap {

    /**
     * setMapStyle(null) clears any custom styling, so NORMAL shows the default map look.
     */
    private val normalStyle: MapStyleOptions? = null
    /**
     * Parsed once when the wrapper is built, so each switch to NIGHT reuses these options instead
     * of reading the resource again.
     */
    private val darkStyle: MapStyleOptions =
        MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_night)
    private val applicationContext: Context = context.applicationContext

    /**
     * Takes zoom as a raw Google zoom level; only moveCamera scales its argument through
     * toZoomLevel.
     */
    override fun setZoom(zoom: Float) {
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom))
    }


    override fun setMapType(type: Type) {
        when (type) {
            Type.NORMAL -> map.setMapStyle(normalStyle)
            Type.NIGHT -> map.setMapStyle(darkStyle)
            else -> map.setMapStyle(normalStyle)
        }
    }

    override fun clear() {
        map.clear()
    }

    override fun moveCamera(target: LatLng, zoom: Float, animate: Boolean) {
        val targetPosition = com.google.android.gms.maps.model.LatLng(target.latitude, target.longitude)
        val zoomLevel = toZoomLevel(zoom)
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(targetPosition, zoomLevel))
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(targetPosition, zoomLevel))
        }
    }


    override fun addPolyline(points: List<LatLng>, config: DrawLinesConfig): IPolyline {
        val polylineOptions = PolylineOptions().apply {
            this.jointType(JointType.ROUND)
            this.color(config.color)
            this.width(config.width)
            this.visible(config.visible)
            // Without geodesic no pattern is set, so the line is drawn solid.
            if (config.geodesic) {
                // When config.geodesic is set, the line repeats a dot, a 20 px gap, a 30 px dash
                // and a 20 px gap.
                this.pattern(listOf(Dot(), Gap(20F), Dash(30F), Gap(20F)))
            }
            this.startCap(RoundCap())
            this.endCap(RoundCap())
        }
        // Points are copied into Google LatLng objects in list order, which is the order in which
        // the line joins them.
        for (p in points) {
            polylineOptions.add(com.google.android.gms.maps.model.LatLng(p.latitude, p.longitude))
        }

        return GPolyline(
            map.addPolyline(polylineOptions)
        )
    }

    /**
     * build() on Google's LatLngBounds builder throws IllegalStateException if targets is empty,
     * and a bounds update applied before the map view has been laid out also throws.
     */
    override fun moveCameraBounds(targets: List<LatLng>, padding: Int, animate: Boolean) {
        val boundsBuilder = LatLngBounds.builder()
        for (target in targets) {
            val newTarget = com.google.android.gms.maps.model.LatLng(target.latitude, target.longitude)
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
     * Only the traffic layer changes here; the my-location layer is left as it is.
     */
    override fun setTrafficEnabled(enabled: Boolean) {
        map.isTrafficEnabled = enabled
    }

    override fun addMarker(config: MarkConfig): IMarker {
        val markerOptions = MarkerOptions().apply {
            alpha(config.alpha)
            anchor(config.anchorV, config.anchorU)
            position(com.google.android.gms.maps.model.LatLng(config.position.latitude, config.position.longitude))
            draggable(config.draggable)
            title(config.snippet)
            // The icon is chosen in order: a bitmap if one is given, then config.getZIndex() used as a
            // resource id unless it is -1, otherwise the default marker.
            icon(when {
              config.icon != null -> { BitmapDescriptorFactory.fromBitmap(config.icon!!) }
              config.getZIndex() != -1 -> { BitmapDescriptorFactory.fromResource(config.getZIndex()) }
              else -> { BitmapDescriptorFactory.defaultMarker() }
            })
            snippet(config.title)
            visible(config.visible)
            flat(config.flat)
            rotation(config.rotation)
            zIndex(config.elevation)
        }
        // The !! turns a null result from map.addMarker into a NullPointerException here instead
        // of passing it to GMarker.
        return GMarker(
            map.addMarker(markerOptions)!!
        )
    }

    override fun getUiSettings(): GUISetting {
        return GUISetting(
            map.uiSettings
        )
    }

    /**
     * Uses the same clamp-and-interpolate mapping as AIMapImpl: with limits 2 and 21, progress 25
     * gives 2 + 19 × 0.25 = 6.75, and any negative progress gives the minimum zoom.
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
