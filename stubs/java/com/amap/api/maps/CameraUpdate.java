/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap, not served by Maven Central), a map
 * renderer: it keeps what the app hands it. Only the members the app calls.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** A camera move: a target and zoom, a zoom alone, or bounds to fit with padding. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
