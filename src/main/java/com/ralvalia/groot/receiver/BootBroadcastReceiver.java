/*
 * Handles the boot-completed broadcast by setting AppRuntime's started-on-boot flag and then
 * starting CoreService through the application object. On Android 8.0 and later it uses a
 * foreground-service start; on older versions it uses a plain service start.
 */
package com.ralvalia.groot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralvalia.groot.core.CoreService;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.log.Logger;

/**
 * Starts {@link CoreService} once the device has finished booting.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "groot-receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo(TAG, "BootBroadcastReceiver.onReceive:" + intent.getAction());
        // The action comparison ignores case. A null action makes equalsIgnoreCase return false,
        // so every other broadcast is only logged.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
            AppRuntime.startedOnBoot = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.logInfo(TAG, "BootBroadcastReceiver.onReceive startForegroundService CoreService");
                AppRuntime.application.startForegroundService(new Intent(context, CoreService.class));
            } else {
                Logger.logInfo(TAG, "BootBroadcastReceiver.onReceive startService CoreService");
                AppRuntime.application.startService(new Intent(context, CoreService.class));
            }
        }
    }
}
