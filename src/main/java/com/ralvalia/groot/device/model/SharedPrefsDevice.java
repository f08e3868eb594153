/*
 * Keeps the device module's settings in one preferences store named by PREFS_NAME, through static
 * accessors that hand every read and write to the SharedPreEngine helpers. Each getter supplies
 * its own default value. Most keys are fixed strings, but repair times get one key per device id.
 * An empty current device id and a null device list both remove their key instead of writing a
 * value, and clearAll wipes the whole store.
 */
package com.ralvalia.groot.device.model;

import android.text.TextUtils;

import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;
import com.ralvalia.groot.lib.component.json.GSON;

import java.util.List;

public class SharedPrefsDevice extends SharedPreEngine {
    /**
     * Every accessor here passes this store name to the engine, so changing it leaves values saved
     * under the old name unread.
     */
    private static final String PREFS_NAME = "ralvalia_prefs_module_device";
    /**
     * The public keys can be referenced by other code, while the private ones are reached only
     * through the accessors in this class.
     */
    public static final String KEY_CURRENT_DID = "key_current_did";
    public static final String KEY_DEVICE_LIST = "key_device_list";
    public static final String KEY_REQUEST_NOTIFICATION = "key_request_notification";
    public static final String KEY_BLUETOOTH_CALL_TIPS = "key_bluetooth_call_tips";
    public static final String KEY_REPAIR_TIME = "key_repair_time";
    public static final String KEY_DEVICE_LANG_WITH_PHONE = "key_device_lang_with_phone";
    private static final String KEY_WEATHER_CITY_ID = "key_weather_city_id";
    private static final String KEY_WEATHER_CITY_NAME = "key_weather_city_name";
    private static final String KEY_WEATHER_CITY_UNIT = "key_weather_city_unit";
    private static final String KEY_WEATHER_IS_AUTO_CITY = "key_weather_is_auto_city";
    private static final String KEY_NOTIFICATION_SETTING = "key_notification_setting";

    public static boolean isRequestNotification() {
        // The value stays false until setRequestNotification writes one.
        return getBoolean(PREFS_NAME, KEY_REQUEST_NOTIFICATION, false);
    }

    public static void setRequestNotification(boolean requesting) {
        putBoolean(PREFS_NAME, KEY_REQUEST_NOTIFICATION, requesting);
    }

    private static final String KEY_MUSIC_CONTROL = "key_music_control";

    public static boolean isMusicControl() {
        // Unlike the other boolean flags except the auto-city flag, music control reads as true
        // when nothing is stored.
        return getBoolean(PREFS_NAME, KEY_MUSIC_CONTROL, true);
    }

    public static void setMusicControl(boolean check) {
        putBoolean(PREFS_NAME, KEY_MUSIC_CONTROL, check);
    }

    public static int getBluetoothCallTips() {
        return getInt(PREFS_NAME, KEY_BLUETOOTH_CALL_TIPS, 0);
    }

    public static void setBluetoothCallTips(int tips) {
        putInt(PREFS_NAME, KEY_BLUETOOTH_CALL_TIPS, tips);
    }

    public static long getRepairTime(String did) {
        // Each device gets its own entry because the id is added as a suffix. For example, did
        // "A1" reads key_repair_time_A1, and a null did yields key_repair_time_null through string
        // concatenation. The value is 0 when nothing was saved for that device.
        return getLong(PREFS_NAME, KEY_REPAIR_TIME + "_" + did, 0L);
    }

    public static void putRepairTime(String did, long time) {
        putLong(PREFS_NAME, KEY_REPAIR_TIME + "_" + did, time);
    }

    public static String getWeatherCityId() {
        // An empty string is what callers see when no city id has been saved.
        return getString(PREFS_NAME, KEY_WEATHER_CITY_ID, "");
    }

    public static void setWeatherCityId(String cityId) {
        putString(PREFS_NAME, KEY_WEATHER_CITY_ID, cityId);
    }

    public static String getWeatherCityName() {
        return getString(PREFS_NAME, KEY_WEATHER_CITY_NAME, "");
    }

    public static int getWeatherCityUnit() {
        return getInt(PREFS_NAME, KEY_WEATHER_CITY_UNIT, 0);
    }

    public static void setWeatherCityName(String cityName, String... area) {
        putString(PREFS_NAME, KEY_WEATHER_CITY_NAME, cityName);
    }

    public static void setWeatherCityUnit(int unit) {
        putInt(PREFS_NAME, KEY_WEATHER_CITY_UNIT, unit);
    }

    public static boolean isDeviceLangWithPhone() {
        return getBoolean(PREFS_NAME, KEY_DEVICE_LANG_WITH_PHONE, false);
    }

    public static void setDeviceLangWithPhone(boolean langWithPhone) {
        putBoolean(PREFS_NAME, KEY_DEVICE_LANG_WITH_PHONE, langWithPhone);
    }

    public static void setCurrentDid(String did) {
        // Null and empty ids both remove the entry instead of storing an empty string, so
        // getCurrentDid then falls back to its "" default, the same as after removeCurrentDid.
        if (TextUtils.isEmpty(did)) {
            remove(PREFS_NAME, KEY_CURRENT_DID);
        } else {
            putString(PREFS_NAME, KEY_CURRENT_DID, did);
        }
    }

    public static void removeCurrentDid() {
        remove(PREFS_NAME, KEY_CURRENT_DID);
    }

    public static String getCurrentDid() {
        return getString(PREFS_NAME, KEY_CURRENT_DID, "");
    }

    public static List<Device> getDeviceList() {
        // The whole list is kept as one JSON string. When nothing is stored, an empty string is
        // handed to the decoder, so callers must handle whatever it returns for that case.
        return GSON.fromJsonList(getString(PREFS_NAME, KEY_DEVICE_LIST, ""), Device.class);
    }

    public static void setDeviceList(List<Device> devices) {
        // Null removes the key, but an empty list is still serialized and written.
        if (devices == null) {
            remove(PREFS_NAME, KEY_DEVICE_LIST);
        } else {
            putString(PREFS_NAME, KEY_DEVICE_LIST, GSON.toJson(devices));
        }
    }

    public static boolean isWeatherAutoCity() {
        // Automatic city selection reads as on until a value is stored.
        return getBoolean(PREFS_NAME, KEY_WEATHER_IS_AUTO_CITY, true);
    }

    public static void setWeatherAutoCity(boolean isAutoCity) {
        putBoolean(PREFS_NAME, KEY_WEATHER_IS_AUTO_CITY, isAutoCity);
    }

    public static String getNotificationSetting() {
        return getString(PREFS_NAME, KEY_NOTIFICATION_SETTING, "");
    }

    public static void setNotificationSetting(String list) {
        // The string is stored exactly as given and no JSON encoding happens here, unlike
        // setDeviceList.
        putString(PREFS_NAME, KEY_NOTIFICATION_SETTING, list);
    }

    public static void clearAll() {
        // This wipes every value in the store, including each per-device repair time and the
        // current device id.
        clear(PREFS_NAME);
    }
}
