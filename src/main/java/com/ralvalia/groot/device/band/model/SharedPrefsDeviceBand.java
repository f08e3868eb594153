package com.ralvalia.groot.device.band.model;

import com.ralvalia.groot.lib.common.storage.sp.SharedPreEngine;

/**
 * All keys live in the "ralvalia_prefs_module_device" store. The getter returns "" rather than null
 * when unset.
 */
public class SharedPrefsDeviceBand extends SharedPreEngine {

    private static final String KEY_TRANSIT_LNT_CITY_ID = "key_transit_lnt_city_id";

    public static void setTransitCityId(String value) {
        putString("ralvalia_prefs_module_device", KEY_TRANSIT_LNT_CITY_ID, value);
    }

    public static String getTransitCityId() {
        return getString("ralvalia_prefs_module_device", KEY_TRANSIT_LNT_CITY_ID, "");
    }

    public static void clearTransitCityId() {
        remove("ralvalia_prefs_module_device", KEY_TRANSIT_LNT_CITY_ID);
    }
}
