/*
 * Stand-in for the AMap location SDK (com.amap.api:location, not served by Maven Central). Fixes
 * come from the platform LocationManager (under Robolectric, its location shadows). Only the
 * members the app calls.
 */
package com.amap.api.location;

/**
 * Tells whether a point lies where AMap has map data: here, the box around mainland China
 * (latitude 3.86 to 53.55, longitude 73.66 to 135.05).
 */
public class CoordinateConverter {
    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return latitude >= 3.86 && latitude <= 53.55 && longitude >= 73.66 && longitude <= 135.05;
    }
}
