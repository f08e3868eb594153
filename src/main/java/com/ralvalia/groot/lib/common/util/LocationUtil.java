/*
 * Asks the system LocationManager whether the GPS provider is enabled, or whether either the GPS
 * or the network provider is, and a missing manager counts as off.
 */
package com.ralvalia.groot.lib.common.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    private static LocationManager manager(Context context) {
        // The system service can be null, so both callers check it before use.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static boolean isGpsEnable(Context context) {
        LocationManager manager = manager(context);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when any location (GPS or network) is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = manager(context);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
