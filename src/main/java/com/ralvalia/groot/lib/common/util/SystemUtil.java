/*
 * Reads facts about the app and the device from the package manager, Build fields, secure settings
 * and the Wi-Fi service, and opens system settings screens. Version, id, MAC and MIUI lookups fall
 * back to 0, an empty string or false instead of null or an exception. Build fields and the time
 * zone id are returned as they stand.
 */
package com.ralvalia.groot.lib.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * The phone and the installed app: versions, model, ids, and the system settings pages.
 */
public class SystemUtil {

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 requests only the basic PackageInfo, and a NameNotFoundException gives null,
            // which both version getters turn into their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The ROM's incremental build name.
     */
    public static String getRomVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID from secure settings, with null turned into "" so callers never get null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMac(Context context) {
        // Uses the application context for the Wi-Fi service, and a missing service or missing
        // connection info gives "".
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * True on a MIUI ROM (it sets ro.miui.ui.version.name).
     */
    public static boolean isMiui() {
        try {
            // SystemProperties is reached by reflection, and invoke takes a null target because
            // get is static.
            Object name = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty((String) name);
        } catch (Exception e) {
            // Any reflective failure, such as a missing class or method, counts as not MIUI.
            return false;
        }
    }

    public static void gotoAppSettingPage(Context context) {
        // The package: URI opens this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the screen start from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void gotoBleSettingPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
