/*
 * Stand-in for the AMap location SDK (com.amap.api:location, not served by Maven Central). Fixes
 * come from the platform LocationManager (under Robolectric, its location shadows) and reach the
 * listeners on the main thread. Only the members the app calls.
 */
package com.amap.api.location;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private int backgroundNotificationId;
    private Notification backgroundNotification;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!option.isMockEnable() && location.isFromMockProvider()) {
                return;
            }
            deliver(new AMapLocation(location));
            if (option.isOnceLocation()) {
                stopLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    /** Battery saving asks the network provider, the other modes GPS. */
    public void startLocation() {
        if (started) {
            return;
        }
        // High accuracy and device-sensor modes both listen to GPS alone here, whereas the SDK's
        // high accuracy mode combines GPS with network positioning; only battery saving uses the
        // network provider, as in the SDK.
        String provider = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            AMapLocation failure = new AMapLocation(provider);
            failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            deliver(failure);
        }
    }

    public void stopLocation() {
        if (started) {
            locationManager.removeUpdates(platformListener);
            started = false;
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Kept only: the platform keeps the app's own foreground service running instead. */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        backgroundNotificationId = notificationId;
        backgroundNotification = notification;
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        if (removeNotification) {
            backgroundNotification = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void deliver(AMapLocation location) {
        for (AMapLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }
}
