/*
 * Stand-in for the AMap 3D map SDK (com.amap.api:3dmap, not served by Maven Central), a map
 * renderer: it keeps what the app hands it. Only the members the app calls.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** A marker icon: a bitmap, a drawable resource, or the default marker (both unset). */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }
}
