/*
 * Stand-in for the AMap location SDK (com.amap.api:location, not served by Maven Central). Fixes
 * come from the platform LocationManager (under Robolectric, its location shadows). Only the
 * members the app calls.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
