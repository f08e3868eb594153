/*
 * Shows and edits the watch's weather settings: automatic location-based city versus a manually
 * picked city, plus the temperature unit. initData loads isAuto, cityName, cityId and unitType
 * from SharedPrefsDevice, and refreshViewsState draws the rows from those fields. In auto mode the
 * flow runs from checkLocationPermission (GPS, then permission) through requestLocationUpdate,
 * which builds a "lon,lat" string for requestWeatherByCityName. A successful weather fetch reloads
 * the city from preferences and pushes the weather config to the device with saveUserConfigData.
 * Unit changes are written to the device first and only then stored locally and used to refetch
 * weather.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.permission.RunningPermission;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.manager.WeatherManager;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceUnits;
import com.ralvalia.groot.global.model.entity.DeviceUserConfig;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.LocationUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.mutimap.location.LocationServices;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.location.comm.IOnLocationChange;
import com.ralvalia.mutimap.map.comm.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class DeviceWatchWeatherActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Request code for the city picker; kept apart from the literal 10 that onActivityResult uses
     * for the system location-settings screen.
     */
    private static final int GO_TO_SELECT_CITY = 100;
    /**
     * Extra keys read from the picker's result Intent in onActivityResult; both must match what
     * DeviceWatchWeatherAddActivity puts in its result.
     */
    private static final String KEY_WEATHER_CITY_NAME = "weather_city_name";
    private static final String KEY_WEATHER_CITY_ID = "weather_city_id";

    public FeatureTitleBar titleBar;
    public FeatureItemSwitch autoSwitch;
    public FeatureItemView cityItem;
    public FeatureItemView unitItem;

    /**
     * Created lazily by saveUserConfigData and reused afterwards; only its weather config is
     * filled in by this screen.
     */
    public DeviceUserConfig userConfig;
    public boolean isAuto = false;
    public String cityName;
    public String cityId;
    /**
     * 0 means Celsius and any other value means Fahrenheit (see refreshViewsState); it doubles as
     * the selected index of the unit dialog.
     */
    public int unitType = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.layout_d_w_weather, false, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, including the return from the settings screens, so the
        // switch shows on only when auto mode, location permission and location services all hold.
        autoSwitch.setChecked(isAutoLocationReady(), false, false);

        refreshViewsState();
    }


    @Override
    public void initData() {
        titleBar.setDeviceConnected(isDeviceConnected());

        // Restore the persisted choices before deciding whether the location flow must start.
        isAuto = SharedPrefsDevice.isWeatherAutoCity();
        cityName = SharedPrefsDevice.getWeatherCityName();
        cityId = SharedPrefsDevice.getWeatherCityId();

        unitType = SharedPrefsDevice.getWeatherCityUnit();
        // Auto mode starts the GPS/permission flow at once, which may show a dialog before the
        // screen is used.
        if (isAuto) {
            checkLocationPermission();
        }

        // If the device is connected, its reported unit replaces the value just read from
        // preferences.
        loadUnitSetting();

        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.network_unavailable));
        }
    }

    @Override
    public void initView() {

        titleBar = findViewById(R.id.titlebar);
        titleBar.setTitle(getString(R.string.device_weather_title));


        autoSwitch = findViewById(R.id.autoSwitch);

        // Turning auto on goes through the permission flow, which fetches weather only once a
        // location arrives. Turning it off pushes the config at once with isAuto false. The
        // preference is written in both cases, even if permission is later refused.
        autoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    DeviceWatchWeatherActivity.this.isAuto = isChecked;
                    Logger.logInfo(logTag, "onCheckedChanged isChecked = " + DeviceWatchWeatherActivity.this.isAuto);
                    if (DeviceWatchWeatherActivity.this.isAuto) {
                        checkLocationPermission();
                    } else {
                        saveUserConfigData();
                    }
                    SharedPrefsDevice.setWeatherAutoCity(DeviceWatchWeatherActivity.this.isAuto);
                    refreshViewsState();
                }
        );

        cityItem = findViewById(R.id.cityName);
        unitItem = findViewById(R.id.unit);

        cityItem.setOnClickListener(DeviceWatchWeatherActivity.this);
        unitItem.setOnClickListener(DeviceWatchWeatherActivity.this);
    }

    @Override
    public void onNetworkChange(boolean available) {
        super.onNetworkChange(available);
        Logger.logInfo(logTag, "onNetworkChange available=" + available);
        if (available) {
            refreshWeatherAuto();
        }
    }

    /**
     * Unlike fetchWeatherData, this never prompts: in auto mode it asks for a location only when
     * permission is already held. Manual mode fetches only when both name and id are non-empty.
     */
    public final void refreshWeatherAuto() {
        if (isAuto) {
            boolean hasPermissions = PermissionChecker.hasPermissions(context, PermissionChecker.getLocationPermissions(false));
            Logger.logInfo(logTag, "onCheckedChanged location hasPermissions=" + hasPermissions);
            if (hasPermissions) {
                requestLocationUpdate();
            }
        } else if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) {
            requestWeatherByCityName(cityId);
        }
    }


    /**
     * GPS is checked before permission, so a user with GPS off sees the settings prompt first. The
     * permission check runs again when they come back through onActivityResult with request code
     * 10.
     */
    public final void checkLocationPermission() {
        if (LocationUtil.isGpsEnable(context)) {
            // 已经打开GPS
            boolean permissionGrnt = PermissionChecker.hasPermissions(context, PermissionChecker.getLocationPermissions(true));
            Logger.logInfo(logTag, "onCheckedChanged Permission b = " + permissionGrnt);
            if (!permissionGrnt) {
                // 没有权限
                showLocationPermissionDialog();
            } else {
                requestLocationUpdate();
            }
        } else {
            // 执行开关GPS的intent
            new ConfirmDialog.Builder()
                    .setContent(getString(R.string.gps_disabled_tip))
                    .setConfirm(getString(R.string.dialog_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The settings screen's result code is ignored; onActivityResult just
                            // re-runs checkLocationPermission for request code 10.
                            startActivityForResult(intent, 10);   // 开关设置完成后onResume会再次执行
                        }
                    })
                    .build().show(getSupportFragmentManager(), "confirmDialog");

        }

    }


    /**
     * Each call registers a new one-shot listener with LocationServices; the result only matters
     * while auto mode is still on.
     */
    public void requestLocationUpdate() {
        IOnLocationChange onLocationChange = new IOnLocationChange() {
            @Override
            public void onLocationChanged(ILocation iLocation) {
                // The user may switch auto off while a location request is pending; this drops the
                // late result.
                if (!isAuto){
                    return;
                }
                if (iLocation == null) {
                    // A null location is retried by requesting again with this same listener, so
                    // the retry repeats until a location arrives or auto is turned off.
                    LocationServices.requestLocation(AppRuntime.application, this);
                } else {
                    LatLng latLng = iLocation.getLatLng();
                    double lat = latLng.getLatitude();
                    double lon = latLng.getLongitude();


                    Logger.logInfo(logTag, "getGpsInfo lat：" + lat + " >>  lon: " + lon);
                    // new BigDecimal(double) keeps the exact binary value, and RoundingMode.UP
                    // rounds away from zero at 8 decimals. For example 0.1 becomes 0.10000001,
                    // because its binary value is slightly above 0.1, and -3.000000001 becomes
                    // -3.00000001.
                    BigDecimal latBD = new BigDecimal(lat);
                    latBD = latBD.setScale(8, RoundingMode.UP);
                    lat = latBD.doubleValue();

                    BigDecimal lonBD = new BigDecimal(lon);
                    lonBD = lonBD.setScale(8, RoundingMode.UP);
                    lon = lonBD.doubleValue();

                    if (isAuto){
                        // Longitude comes first, for example "116.4,39.9". The string goes in the
                        // parameter that manual mode fills with a city id.
                        String cityName = lon + "," + lat;
                        requestWeatherByCityName(cityName);
                    }
                }
            }
        };
        LocationServices.requestLocation(AppRuntime.application, onLocationChange);
    }


    /**
     * Runs only after GPS is found enabled. Granting requests a location directly, while denial
     * opens system settings instead of asking again.
     */
    public final void showLocationPermissionDialog() {
        new ConfirmDialog.Builder()
                .setContent(getString(R.string.location_permission_tip))
                .setConfirm(getString(R.string.dialog_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new RunningPermission(context)
                                .permissions(PermissionChecker.getLocationPermissions(true))
                                .requestPermissions(new RunningPermission.OnRequestPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> list) {
                                        Logger.logInfo(logTag, "We need Location permission. hasPermission    all = ");
                                        requestLocationUpdate();

                                    }

                                    @Override
                                    public void onDenied(List<String> list) {
                                        Logger.logError(logTag, "We need Location permission. noPermission     never = ");
                                        Intent intent = new Intent();
                                        try {
                                            Logger.logInfo(logTag, "checkConnect to ACTION_APPLICATION_DETAILS_SETTINGS");
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The "package" scheme with this app's package name
                                            // opens this app's own details page.
                                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            Logger.logError(logTag, "checkConnect to ACTION_SETTINGS");
                                            // Fallback when the app-details screen cannot be
                                            // started: the general settings screen.
                                            intent = new Intent(Settings.ACTION_SETTINGS);
                                            context.startActivity(intent);
                                        }

                                    }
                                });
                    }
                })
                .build().show(getSupportFragmentManager(), "confirmDialog");
    }

    public final void openCitySelect() {
        Intent intent = new Intent(context, DeviceWatchWeatherAddActivity.class);
        // The chosen city comes back through onActivityResult under GO_TO_SELECT_CITY.
        startActivityForResult(intent, GO_TO_SELECT_CITY);
    }

    public final void showUnitSelectDialog() {
        // Item order fixes the mapping: index 0 is Celsius and index 1 is Fahrenheit, matching
        // unitType.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.weather_unit_celsius));
        items.add(getString(R.string.weather_unit_fahrenheit));
        new SingleSelectItemDialog(this, items)
                .setSelectedIndex(unitType)
                .setCallback(new SingleSelectItemDialog.Callback() {
                    @Override
                    public void onItemSelected(final int position) {
                        if (isDeviceConnected()) {
                            showLoadingDialog();
                            // The device takes the index plus one (1 Celsius, 2 Fahrenheit). Local
                            // state changes only in onSuccess, so a failure leaves unitType and
                            // the stored preference as they were.
                            getBleService().setUnitSetting(0, 0, position + 1, new AsyncCallback<Void, Error>() {
                                @Override
                                public void onSuccess(Void v) {
                                    dismissLoadingDialogOnUi();
                                    Logger.logInfo(logTag, "setUnitSetting onSuccess");
                                    unitType = position;
                                    refreshViewsState();
                                    SharedPrefsDevice.setWeatherCityUnit(unitType);
                                    // Re-runs the normal fetch for the current mode, which in auto
                                    // mode can show the GPS or permission dialogs again.
                                    fetchWeatherData();
                                }

                                @Override
                                public void onFailure(Error error) {
                                    dismissLoadingDialogOnUi();
                                    Logger.logError(logTag, "setUnitSetting onFailure: " + error);
                                }
                            });
                        } else {
                            // Without a connection the selection is dropped; nothing is stored
                            // locally.
                            Logger.logError(logTag, " no connect: ");
                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_not_connected));
                        }
                    }
                })
                .show(getSupportFragmentManager(), "selectItemDialog");
    }


    public void fetchWeatherData() {
        Logger.logInfo(logTag, "getWeatherData isAuto:" + this.isAuto);
        // Goes through the full GPS and permission flow, so dialogs may appear, unlike
        // refreshWeatherAuto.
        if (isAuto) {
            // Get Location
            checkLocationPermission();
        } else {
            Logger.logInfo(logTag, "Get  City ID to get weather:   cityID=" + cityId + "    cityName=" + cityName);
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) {
                requestWeatherByCityName(cityId);
            }
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        titleBar.setDeviceConnected(isDeviceConnected());
    }

    /**
     * Receives either a stored city id or a "lon,lat" string. On success it ignores its argument
     * and re-reads id and name from SharedPrefsDevice, so the screen shows whatever those
     * preferences hold after WeatherManager.fetchWatchWeather succeeds.
     */
    public final void requestWeatherByCityName(String cityId) {
        WeatherManager.getInstance().fetchWatchWeather(cityId, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void v) {
                Logger.logInfo(logTag, "setDeviceWeather onSuccess");
                // The qualifier is needed because the parameter cityId shadows the field.
                DeviceWatchWeatherActivity.this.cityId = SharedPrefsDevice.getWeatherCityId();
                cityName = SharedPrefsDevice.getWeatherCityName();
                saveUserConfigData();

                refreshViewsState();
            }

            @Override
            public void onFailure(Error error) {
                // Failure is only logged; fields, view and device config stay as they were.
                Logger.logError(logTag, "setDeviceWeather onFailure:" + error);
            }
        });
    }


    /**
     * Does nothing when disconnected, leaving the unit loaded from preferences.
     */
    public final void loadUnitSetting() {
        if (isDeviceConnected()) {
            getBleService().getUnitSetting(new AsyncCallback<DeviceUnits, Error>() {
                @Override
                public void onSuccess(DeviceUnits deviceUnits) {
                    Logger.logInfo(logTag, "getUnitSetting onSuccess : " + GSON.toJson(deviceUnits));
                    if (deviceUnits != null) {
                        // getUnitSetting reports Celsius as 0 and Fahrenheit as 1, already the
                        // dialog index (unlike setUnitSetting, which takes the index plus one).
                        unitType = deviceUnits.getWeatherUnit();
                        SharedPrefsDevice.setWeatherCityUnit(unitType);
                        refreshViewsState();
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "getUnitSetting onFailure : " + error);
                }
            });
        }
    }

    /**
     * Returns early at the first false check. It tests LocationUtil.isLocationEnabled, whereas
     * checkLocationPermission tests LocationUtil.isGpsEnable.
     */
    public final boolean isAutoLocationReady() {
        boolean ready = isAuto;
        if (!ready) {
            return ready;
        }
        ready = PermissionChecker.hasPermissions(context, PermissionChecker.getLocationPermissions(true));
        if (!ready) {
            return ready;
        }
        ready = LocationUtil.isLocationEnabled(context);

        return ready;

    }

    public final void refreshViewsState() {
        // An empty or null name, such as before any fetch or pick, shows the "not set" text.
        if (TextUtils.isEmpty(cityName)) {
            cityItem.setValueText(getString(R.string.weather_city_not_set));
        } else {
            cityItem.setValueText(cityName);
        }

        // In auto mode the city row is locked and shows no arrow. Its click listener still stays
        // attached and opens the picker.
        if (isAuto) {
            cityItem.setLocked(true);
            cityItem.setArrowVisible(false);
        } else {
            cityItem.setLocked(false);
            cityItem.setArrowVisible(true);
        }

        unitItem.setValueText(getString(unitType == 0 ? R.string.weather_unit_celsius : R.string.weather_unit_fahrenheit));
    }


    /**
     * Builds the device's weather config from the current fields. It does not write
     * SharedPrefsDevice, so each caller stores preferences on its own. When disconnected, nothing
     * is sent and nothing is queued.
     */
    public final void saveUserConfigData() {
        if (userConfig == null) {
            userConfig = new DeviceUserConfig();
        }
        DeviceUserConfig.WeatherConfig weatherConfig = userConfig.getWeatherConfig();
        if (weatherConfig == null) {
            weatherConfig = new DeviceUserConfig.WeatherConfig();
        }
        weatherConfig.setAuto(isAuto);
        weatherConfig.setId(cityId);
        weatherConfig.setCity(cityName);
        userConfig.setWeatherConfig(weatherConfig);

        if (isDeviceConnected()) {
            // Both callbacks are empty, so the screen never learns whether the device accepted the
            // config.
            getBleService().setUserConfig(userConfig, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void unused) {

                }

                @Override
                public void onFailure(Error error) {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo(logTag, "requestCode: " + requestCode + "   resultCode:" + resultCode);
        // All three conditions are required. The config is pushed before the preferences are
        // written, and the view is updated directly without refreshViewsState.
        if (requestCode == GO_TO_SELECT_CITY && resultCode == RESULT_OK && data != null) {
            cityName = data.getStringExtra(KEY_WEATHER_CITY_NAME);
            cityId = data.getStringExtra(KEY_WEATHER_CITY_ID);
            saveUserConfigData();
            SharedPrefsDevice.setWeatherCityName(cityName);
            SharedPrefsDevice.setWeatherCityId(cityId);
            cityItem.setValueText(cityName);
            Logger.logInfo(logTag, "onActivityResult" + "  curCityName=" + cityName + "  curCityID=" + cityId);
            // The picker may return without a name or id; in that case the values are stored and
            // shown, but no weather is fetched.
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) {
                fetchWeatherData();
            }
        } else if (requestCode == 10) {
            checkLocationPermission();
        } else {
            Logger.logInfo(logTag, "Not in requestCode == GO_TO_SELECT_CITY && requestCode == RESULT_OK");
        }
    }

    @Override
    public void onClick(View view) {
        // Both rows register this activity as their click listener, so clicks are routed by view
        // id.
        if (view.getId() == R.id.cityName) {
            openCitySelect();
        } else if (view.getId() == R.id.unit) {
            showUnitSelectDialog();
        }
    }
}
