package com.ralvalia.groot.device.utils;

import android.content.Context;

import com.ralvalia.groot.device.ui.R;

/**
 * Name and icon of an app on the device's menu, by the app id the device reports. The device
 * reports bare ids, so each app is shown by its number with one generic icon (band and watch
 * alike).
 */
public class DeviceAppUtil {

    public static int getAppIconRes(int appId) {
        return R.drawable.device_app_icon;
    }

    public static String getAppName(Context context, int appId) {
        return context.getString(R.string.device_app_name_format, appId);
    }

    public static int getDeviceIconRes(int appId) {
        return getAppIconRes(appId);
    }

    public static String getDeviceName(Context context, int appId) {
        return getAppName(context, appId);
    }
}
