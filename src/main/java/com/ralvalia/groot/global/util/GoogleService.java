/*
 * Reports whether Google Play services are usable, comparing GoogleApiAvailability's status for
 * the application context with ConnectionResult.SUCCESS.
 */
package com.ralvalia.groot.global.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralvalia.groot.global.AppRuntime;

public class GoogleService {

    public static boolean isGooglePlayAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS gives false.
        return apiAvailability.isGooglePlayServicesAvailable(AppRuntime.application) ==
                ConnectionResult.SUCCESS;
    }
}
