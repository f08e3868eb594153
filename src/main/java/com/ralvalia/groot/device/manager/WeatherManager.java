/*
 * Fetches weather from the server for a city or coordinate query, stores the returned city name
 * and ID, and pushes the weather to the connected watch. syncWeather picks the query. When
 * automatic city is on and coarse location permission is granted, it requests a location off the
 * calling thread and queries by "longitude,latitude"; otherwise it queries by the stored city ID.
 * Both paths go through fetchWatchWeather on the shared singleton, which writes the city back to
 * shared preferences before sending the weather to the watch.
 */
package com.ralvalia.groot.device.manager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.api.GlobalApi;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.mutimap.location.LocationServices;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.location.comm.IOnLocationChange;
import com.ralvalia.mutimap.map.comm.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WeatherManager {
    public static final Object instanceLock = new Object();
    /**
     * Created lazily by getInstance, using double-checked locking on instanceLock.
     */
    public static WeatherManager instance;
    public final String tag = getClass().getSimpleName();

    public static WeatherManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new WeatherManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty city returns at once without calling the callback. The callback is sent
     * success both when the request fails and when it succeeds.
     */
    public void fetchWatchWeather(String city, AsyncCallback<Void, Error> callback) {
        Logger.logInfo(tag, "getWatchWeatherCity city=" + city);
        if (TextUtils.isEmpty(city)) {
            return;
        }

        GlobalApi.requestWeatherInfo(city, true, new AsyncCallback<RestResult<WatchWeatherInfo>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logInfo(tag, " getWatchWeatherCity onFailure:" + error);
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onSuccess(RestResult<WatchWeatherInfo> result) {

                Logger.logInfo(tag, "getWatchWeatherCity onSuccess:" + GSON.toJson(result));
                if (null != result && null != result.getResult()) {
                    //设置天气城市名、ID
                    String cityName = result.getResult().getName();
                    Logger.logInfo(tag, "getWatchWeatherCity name:" + cityName);
                    String cityId = result.getResult().getId();
                    // City name and ID are stored only as a pair; if either is empty, the stored
                    // values stay as they were.
                    if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) {
                        SharedPrefsDevice.setWeatherCityName(cityName);
                        SharedPrefsDevice.setWeatherCityId(cityId);
                    }
                }

                // Called before the watch update below, so this success neither waits for nor
                // reflects the watch sync.
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }

                //设置成功之后再次更新同步天气
                if (null != result && null != result.getResult() && DeviceCenter.getInstance().isDeviceConnected()) {

                    // The stored city unit is copied into the result before sending, so the watch
                    // gets the unit held in preferences.
                    result.getResult().setCityUnit(SharedPrefsDevice.getWeatherCityUnit());

                    DeviceCenter.getInstance().getWearBleService()
                            .updateWeatherInfo(result.getResult(), new AsyncCallback<Void, Error>() {
                                @Override
                                public void onSuccess(Void result) {
                                    Logger.logInfo(tag, "updateWeatherInfo onSuccess");
                                }

                                @Override
                                public void onFailure(Error error) {
                                    Logger.logError(tag, "updateWeatherInfo onFailure:" + error);
                                }
                            });
                }
            }
        });
    }

    //同步天气
    public void syncWeather() {
        final boolean isAutoCity = SharedPrefsDevice.isWeatherAutoCity();
        Logger.logInfo(tag, "syncWeather isAutoCity=" + isAutoCity);
        // Auto-city also needs coarse location permission; without it, the code falls back to the
        // stored city ID even when auto-city is on.
        if (isAutoCity && (PermissionChecker.checkSelfPermission(AppRuntime.application, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            final IOnLocationChange locationListener = new IOnLocationChange() {
                @Override
                public void onLocationChanged(ILocation location) {
                    // Each null location triggers another request with this same listener.
                    if (location == null) {
                        LocationServices.requestLocation(AppRuntime.application, this);
                        return;
                    }

                    LatLng latLng = location.getLatLng();
                    double latitude = latLng.getLatitude();
                    double longitude = latLng.getLongitude();

                    Logger.logInfo(tag, "getGpsInfo lat：" + latitude + " >>  lon: " + longitude);

                    BigDecimal latDecimal = new BigDecimal(latitude);
                    // Rounds away from zero at 8 decimal places; for example, 12.345678901 becomes
                    // 12.34567891.
                    double latDouble = latDecimal.setScale(8, RoundingMode.UP).doubleValue();
                    BigDecimal lonDecimal = new BigDecimal(longitude);
                    double lonDouble = lonDecimal.setScale(8, RoundingMode.UP).doubleValue();

                    // The query puts longitude first, then latitude, joined by a comma, for
                    // example "116.4,39.9". No callback is passed.
                    getInstance().fetchWatchWeather(lonDouble + "," + latDouble, null);
                }
            };

            // The location request runs on the global thread pool, not on the calling thread.
            GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    LocationServices.requestLocation(AppRuntime.application, locationListener);
                }
            });

        } else {

            // A null or empty stored ID makes fetchWatchWeather return without sending a request.
            String cityId = SharedPrefsDevice.getWeatherCityId();

            getInstance().fetchWatchWeather(cityId, null);

        }
    }

}
