/*
 * Answers whether the app holds runtime permissions, through one ContextCompat check per
 * permission. The multi-permission form succeeds only if each one is granted. The device-connect
 * checks choose permissions by Android version: Bluetooth scan and connect from Android 12, fine
 * and coarse location before that. checkPermission, checkPermissions and isPermissionGranted just
 * forward to the matching has methods.
 */
package com.ralvalia.groot.global.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionChecker {

    /**
     * Only PERMISSION_GRANTED counts as held.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first missing permission; an empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /**
     * What connecting to the device needs.
     */
    public static boolean hasPermission(Context context) {
        return hasBlePermission(context);
    }

    /**
     * What connecting to the device needs.
     */
    public static boolean hasPermissions(Context context) {
        return hasBlePermission(context);
    }

    /**
     * Scanning and connecting: the Bluetooth permissions from Android 12, location before.
     */
    public static boolean hasBlePermission(Context context) {
        // The Bluetooth scan and connect permissions exist only from Android 12, so older versions
        // check location instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasPermissions(context, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        }
        // Foreground location is enough here, so background location is not asked for.
        return hasPermissions(context, getLocationPermissions(false));
    }

    /**
     * Fine and coarse location, and background location too (from Android 10) when asked.
     */
    public static String[] getLocationPermissions(boolean background) {
        // Below Android 10 background location is left out even when asked, because it has no
        // separate permission there.
        if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
