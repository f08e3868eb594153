/*
 * Reacts to system time and time-zone change broadcasts. It reads whether the system clock uses
 * 12-hour display and posts that flag on the "time_change_listening" event channel so app screens
 * can refresh. Then, if the device service reports a connection and a current device exists, it
 * asks that device to sync its time. Both broadcast actions run the same steps, any other action
 * is ignored, and exceptions are logged instead of thrown.
 */
package com.ralvalia.groot.device.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.device.IDevice;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.util.livedatabus.LiveEventBus;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.log.Logger;

public class TimezoneListener extends BroadcastReceiver {

    /**
     * Returns true only when the TIME_12_24 system setting is exactly "12"; a null value or "24"
     * gives false.
     */
    public final boolean is12HourFormat(Context context) {
        if("12".equals(Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24))){
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            boolean is12FormatHour = is12HourFormat(context);

            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) { //时区已更改的动作。
                Logger.logInfo("groot-time", "system timeZone has changed");

                //通知更新APP时间
                LiveEventBus.get().with("time_change_listening", Boolean.class).post(is12FormatHour);

                //同步时间到手表
                DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                // Stops here when there is no device service or it is not connected; the app-side
                // event has already been posted by this point.
                if (null == deviceService || !deviceService.isConnected()) {
                    //未连接
                    return;
                }
                IDevice currentDevice = DeviceCenter.getInstance().getCurrentDevice();
                if (currentDevice != null) {
                    // A null callback is passed, so the outcome of the time sync is not observed
                    // here.
                    currentDevice.syncTime(null);
                }

            } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                Logger.logInfo("groot-time", "system time has changed");

                //通知更新APP时间
                LiveEventBus.get().with("time_change_listening", Boolean.class).post(is12FormatHour);

                //同步时间到手表
                DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                if (null == deviceService || !deviceService.isConnected()) {
                    //未连接
                    return;
                }
                IDevice currentDevice = DeviceCenter.getInstance().getCurrentDevice();
                if (currentDevice != null) {
                    currentDevice.syncTime(null);
                }

            }
        } catch (Exception e) {
            // Catching everything keeps a failing lookup or sync from escaping onReceive.
            Logger.logError("groot-time", "TimezoneListener onReceive Exception:" + ExceptionUtils.getStackMessage(e));
        }
    }

}
