/*
 * Keeps a workout notification in the foreground and drives location tracking that feeds fixes
 * into SportManager. onStartCommand reads the sport state and name from the intent and routes to a
 * sport method that calls updateNotification. updateNotification posts or refreshes the
 * notification, then starts tracking, stops it, or asks for a single fix, based on sportState.
 * startLocation first runs a one-shot request guarded by a five-second timeout; its listener picks
 * the AMAP or GMAP provider from the fix's region and starts continuous tracking. The flags
 * isLocationStarting and isStopLocation and the two LocationServices fields coordinate these
 * steps, and a receiver mirrors GPS on/off changes into SportManager.
 */
package com.ralvalia.groot.sport.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ralvalia.groot.base.ui.abs.BaseService;
import com.ralvalia.groot.base.ui.notification.NotificationWrapper;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.NotificationHelper;
import com.ralvalia.groot.base.ui.utils.SportUtil;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.model.Sport;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.LocationUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.map.SportManager;
import com.ralvalia.groot.sport.ui.R;
import com.ralvalia.mutimap.MapType;
import com.ralvalia.mutimap.location.LocationServices;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.location.comm.IOnLocationChange;
import com.ralvalia.mutimap.location.comm.LocationConfig;
import com.ralvalia.mutimap.utils.MapUtils;

public class SportLocationService extends BaseService {
    public NotificationWrapper notificationWrapper;
    public NotificationManager notificationManager;
    public Notification notification;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Last state received by onStartCommand; updateNotification reads it to decide whether to
     * start tracking, stop it, or request one fix.
     */
    public int sportState;
    /**
     * Continuous tracker; non-null means tracking is running, so startLocation returns early.
     */
    public LocationServices locationServices;
    /**
     * Set by stopLocation and cleared by startLocation; both listeners check it so fixes arriving
     * after a stop are dropped.
     */
    public boolean isStopLocation = false;
    /**
     * One-shot provider used only to learn the region before continuous tracking; stopOnceLocation
     * releases it and sets it to null.
     */
    public LocationServices onceLocationServices;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new empty MyBinder, which adds no methods for the client to call.
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationWrapper = new NotificationWrapper(2, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // The receiver only fires on later provider changes, so the current GPS state is pushed to
        // SportManager once here; onDestroy unregisters it.
        this.registerReceiver(gpsReceiver, filter);
        SportManager.getInstance().setGpsStatus(LocationUtil.isGpsEnable(context));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, or one without sport_state changes nothing;
        // START_STICKY asks the system to recreate the service if it is killed.
        if (intent == null || !intent.hasExtra("sport_state")) {
            return Service.START_STICKY;
        }
        // Missing extras default to 0.
        int state = intent.getIntExtra("sport_state", 0);
        int sport = intent.getIntExtra("sport_type", 0);
        Logger.logInfo(logTag, "onStartCommand state=" + state + " sport=" + sport);

        String name = SportUtil.getSportName(context, sport);
        if (TextUtils.isEmpty(name)) {
            name = ResourceLoader.getString(context, R.string.sport_default_name);
        }
        // Must be stored before the branch, because every branch ends in updateNotification, which
        // reads sportState.
        sportState = state;
        if (state == Sport.SPORT_START) {
            startSport(name, null);
        } else if (state == Sport.SPORT_UPDATE) {
            pauseSport(name, null);
        } else if (state == Sport.SPORT_PAUSE) {
            resumeSport(name, null);
        } else if (state == Sport.SPORT_RESUME) {
            stopSport(name, null);
        } else if (state == Sport.SPORT_STOP) {
            finishSport(name, null);
        } else {
            // For any other state the idle text is shown, and updateNotification falls through to
            // a single location request.
            updateNotification(name, getString(R.string.sport_notification_idle));
        }
        return Service.START_STICKY;
    }

    public final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The current provider state is read from the system rather than from the broadcast
            // extras.
            boolean enable = LocationUtil.isGpsEnable(context);
            com.ralvalia.groot.lib.log.Logger.logInfo(logTag, "gpsReceiver GPS:" + enable);
            SportManager.getInstance().setGpsStatus(enable);
        }
    };

    public final void updateNotification(String sportName, String content) {
        // The manager is fetched lazily; if it stays null the method returns without posting
        // anything or touching location.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager == null) {
            return;
        }
        // A non-null builder means the service is already in the foreground, so only the texts are
        // updated and re-posted under the same id.
        if (notificationBuilder != null) {
            notificationBuilder.setContentTitle(sportName);
            notificationBuilder.setContentText(content);
            notification = notificationBuilder.build();
            notificationManager.notify(notificationWrapper.getNotificationId(), notification);
        } else {
            // On the first call the tap intent is limited to this app's package, and
            // startForeground with the wrapper's id makes the service a foreground service.
            Intent intent = new Intent();
            intent.setAction("intent.action.ralvalia.app.heyplus.enter");
            intent.setPackage(getPackageName());
            notificationBuilder = NotificationHelper.createBuilder(this, notificationWrapper, intent);
            notificationBuilder.setContentTitle(sportName);
            notificationBuilder.setContentText(content);
            notification = notificationBuilder.build();

            startForeground(notificationWrapper.getNotificationId(), notification);
        }

        if (sportState == Sport.SPORT_START || sportState == Sport.SPORT_RESUME || sportState == Sport.SPORT_UPDATE || sportState == Sport.SPORT_PAUSE) {
            startLocation();
        } else if (sportState == Sport.SPORT_STOP) {
            stopLocation();
        } else {
            // The fix from this single request is only logged; it does not reach SportManager.
            LocationServices.requestLocation(context, new IOnLocationChange() {
                @Override
                public void onLocationChanged(ILocation iLocation) {
                    if (iLocation == null) {
                        Logger.logError(logTag, "onceService iLocation is null");
                        return;
                    }
                    Logger.logInfo(logTag, "onceService iLocation:" + iLocation.getLatLng().getLatitude() + " " + iLocation.getLatLng().getLongitude());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(logTag, "onDestroy");
        this.unregisterReceiver(gpsReceiver);
        // stopLocation sets isStopLocation, so a one-shot request still in flight stops itself on
        // its next callback.
        stopLocation();
        if (notificationManager != null) {
            // The notification is cancelled by id first; STOP_FOREGROUND_DETACH exists only from
            // API level 24 (N), hence the version check.
            notificationManager.cancel(notificationWrapper.getNotificationId());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH);
        }
        super.onDestroy();
    }

    /**
     * Each of the five sport methods updates the notification with its own text and then reports
     * success with null; onStartCommand always passes a null callback.
     */
    public void startSport(String sportName, AsyncCallback<Void, Error> callback) {
        updateNotification(sportName, getString(R.string.sport_notification_running));
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    public void stopSport(String sportName, AsyncCallback<Void, Error> callback) {
        updateNotification(sportName, getString(R.string.sport_notification_running));
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    public void pauseSport(String sportName, AsyncCallback<Bundle, Error> callback) {
        updateNotification(sportName, getString(R.string.sport_notification_running));
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    public void resumeSport(String sportName, AsyncCallback<Void, Error> callback) {
        updateNotification(sportName, getString(R.string.sport_notification_resume));
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    public void finishSport(String sportName, AsyncCallback<Void, Error> callback) {
        updateNotification(sportName, getString(R.string.sport_notification_finish));
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * A running tracker or a one-shot already in flight stops a second start. In the in-flight
     * case isStopLocation is cleared, so a stop issued meanwhile is undone and the pending fix
     * still leads to tracking.
     */
    public final void startLocation() {
        if (locationServices != null) {
            Logger.logError(logTag, "startLocation is already location-ing and return");
            return;
        }
        if (isLocationStarting) {
            Logger.logError(logTag, "startLocation is location starting and return");
            isStopLocation = false;
            return;
        }
        isLocationStarting = true;
        // If no one-shot fix arrives within 5000 ms, onceLocationTimeoutTask releases the one-shot
        // and resets isLocationStarting, so a later startLocation can try again.
        GlobalHandler.getGlobalUiHandler().postDelayed(onceLocationTimeoutTask, 5 * 1000);

        Logger.logInfo(logTag, "startLocation");
        isStopLocation = false;
        onceLocationServices = LocationServices.getInstance(context);
        onceLocationServices.addListener(onceLocationListener);
        onceLocationServices.start();
    }

    /**
     * isLocationStarting is reset even when no one-shot is active, which reopens the guard in
     * startLocation.
     */
    public final void stopOnceLocation() {
        if (onceLocationServices != null) {
            onceLocationServices.removeListener(onceLocationListener);
            onceLocationServices.stop();
            onceLocationServices = null;
        }
        isLocationStarting = false;
    }

    /**
     * Only the continuous tracker is released here; a pending one-shot is stopped through the
     * isStopLocation flag instead.
     */
    public void stopLocation() {
        Logger.logInfo(logTag, "stopLocation");
        isStopLocation = true;
        if (locationServices != null) {
            locationServices.removeListener(locationListener);
            locationServices.stop();
            locationServices = null;
        }
    }

    public boolean isLocationStarting = false;
    public IOnLocationChange locationListener = new IOnLocationChange() {

        @Override
        public void onLocationChanged(ILocation location) {
            if (location == null) {
                return;
            }
            Logger.logInfo(logTag, "addOnLocationChange location lat=" + location.getLatLng().getLatitude() + " lon=" + location.getLatLng().getLongitude() + " isStopLocation=" + isStopLocation + " isForeground=" + AppRuntime.isForeground);

            if (isStopLocation) {
                return;
            }
            // While SportManager reports running, fixes are not forwarded; the log says the map
            // view supplies location then.
            if (SportManager.getInstance().isRunning()) {
                Logger.logError(logTag, "addOnLocationChange user mapview location and return");
                return;
            }

            SportManager.getInstance().updateLocation(location);

        }
    };

    /**
     * Posted with a delay by startLocation on the global UI handler; removeOnceLocationTimeout
     * cancels it once the one-shot gives a result.
     */
    public Runnable onceLocationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.logError(logTag, "once location timeout and remove onceService");
            stopOnceLocation();
        }
    };

    public final void removeOnceLocationTimeout() {
        Logger.logInfo(logTag, "removeOnceLocationTimeout");
        GlobalHandler.getGlobalUiHandler().removeCallbacks(onceLocationTimeoutTask);
    }

    // One-shot fix that picks the map provider by region, then starts continuous tracking.
    public IOnLocationChange onceLocationListener = new IOnLocationChange() {

        @Override
        public void onLocationChanged(ILocation location) {
            Logger.logInfo(logTag, "onceService onChange isStopLocation=" + isStopLocation);

            if (isStopLocation) {
                removeOnceLocationTimeout();
                stopOnceLocation();
                return;
            }
            // A null fix retries: cleanup first resets isLocationStarting, so the new
            // startLocation passes its guard and posts a fresh 5 s timeout.
            if (location == null) {
                Logger.logError(logTag, "onceService tmpLocal is null and retry location");
                removeOnceLocationTimeout();
                stopOnceLocation();
                startLocation();
                return;
            }
            // The region result is stored globally in AppRuntime.
            AppRuntime.isInAMapRegion = MapUtils.isInAMapRegion(location.getLatLng());
            Logger.logInfo(logTag, "onceService isInChina=" + AppRuntime.isInAMapRegion);

            if (AppRuntime.isInAMapRegion) {
                // AMAP tracking uses high accuracy at a 2000 ms interval and gets the foreground
                // notification and its id that updateNotification set up.
                final LocationConfig locationConfig = new LocationConfig(LocationConfig.Priority.HIGH_ACCURACY, 2 * 1000);
                locationConfig.setNotificationId(notificationWrapper.getNotificationId());
                locationConfig.setNotification(notification);
                locationServices = LocationServices.getInstance(context, MapType.AMAP, locationConfig);
            } else {
                locationServices = LocationServices.getInstance(context, MapType.GMAP);
            }
            locationServices.addListener(locationListener);
            locationServices.start();
            // locationServices is already set, so any startLocation after this cleanup returns
            // early instead of starting another one-shot.
            removeOnceLocationTimeout();
            stopOnceLocation();
        }
    };

    public class MyBinder extends Binder {

    }
}
