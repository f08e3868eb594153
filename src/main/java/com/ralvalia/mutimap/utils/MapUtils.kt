/*
 * Geodesy helpers for the map layer. They compute the great-circle distance in meters between two
 * LatLng points on a spherical Earth, and they ask the AMap SDK whether a point lies inside its
 * data coverage.
 */
package com.ralvalia.mutimap.utils

import com.amap.api.location.CoordinateConverter
import com.ralvalia.mutimap.map.comm.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtils {
    /**
     * Distance between two points
     * @param first first point
     * @param last second point
     * @return distance in meters
     */
    @JvmStatic
    fun calculateDistance(first: LatLng, last: LatLng): Float {
        val firstLongitude = first.longitude
        val firstLatitude = first.latitude
        val lastLongitude = last.longitude
        val lastLatitude = last.latitude

        val EARTH_RADIUS = 6371000.7899272
        // The factor is π/180, which converts degrees to radians.
        val radLat1 = firstLatitude * 0.01745329251994329
        val radLat2 = lastLatitude * 0.01745329251994329
        val radLng1 = firstLongitude * 0.01745329251994329
        val radLng2 = lastLongitude * 0.01745329251994329
        val sinLat1 = sin(radLat1)
        val sinLng1 = sin(radLng1)
        val cosLat1 = cos(radLat1)
        val cosLng1 = cos(radLng1)
        val sinLat2 = sin(radLat2)
        val sinLng2 = sin(radLng2)
        val cosLat2 = cos(radLat2)
        val cosLng2 = cos(radLng2)
        val p1 = DoubleArray(3)
        val p2 = DoubleArray(3)
        // Each point becomes a unit vector on the sphere: (cosLat·cosLng, cosLat·sinLng, sinLat).
        p1[0] = cosLat1 * cosLng1
        p1[1] = cosLat1 * sinLng1
        p1[2] = sinLat1
        p2[0] = cosLat2 * cosLng2
        p2[1] = cosLat2 * sinLng2
        p2[2] = sinLat2
        val x = p1[0] - p2[0]
        val y = p1[1] - p2[1]
        val z = p1[2] - p2[2]
        // The chord length c between the unit vectors gives the central angle 2·asin(c/2), and
        // multiplying by the radius gives the arc length. For example, two equator points 90°
        // apart give (1,0,0) and (0,1,0), so c=√2 and the angle is π/2, about 10,007,544 m.
        return (2 * asin(sqrt(x * x + y * y + z * z) / 2) * EARTH_RADIUS).toFloat()
    }

    /**
     * Check if the latitude and longitude are within the AMap data range
     */
    @JvmStatic
    fun isInAMapRegion(latLng: LatLng): Boolean {
        // The latitude is passed first, then the longitude.
        return CoordinateConverter.isAMapDataAvailable(latLng.latitude, latLng.longitude)
    }
}
