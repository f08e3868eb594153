/*
 * Runs one-time app start-up. It sets up the component engine and the module manager, updates the
 * map privacy setting, then configures Umeng crash collection and analytics. A static flag makes
 * repeat calls return at once. Umeng failures are caught and logged so they do not stop start-up,
 * while exceptions from the earlier steps reach the caller.
 */
package com.ralvalia.groot.core;

import android.content.Context;
import android.os.Bundle;

import com.ralvalia.ble.connector.utils.ExceptionUtils;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.ComponentEngine;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.mutimap.MapPrivacy;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

public class InitHelper {

    /**
     * Set to true at the start of init, before any step runs, so a later call does nothing even if
     * an earlier call threw partway through.
     */
    public static boolean initialized;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.logInfo("groot-init", "init");
        ComponentEngine.init(context, AppRuntime.isDebug, "Google", 0);
        ModuleManager.getInstance().init(context, false);
        MapPrivacy.updatePrivacy(context, true);
        try {
            // crash log collection is only enabled outside debug runs
            boolean enable = !AppRuntime.isDebug;
            // All seven crash log kinds share one flag, so they are switched on or off together.
            Bundle crashOptions = new Bundle();
            crashOptions.putBoolean("enableJavaLog", enable);
            crashOptions.putBoolean("enableNativeLog", enable);
            crashOptions.putBoolean("enableANRLog", enable);
            crashOptions.putBoolean("enablePaLog", enable);
            crashOptions.putBoolean("enableLaunchLog", enable);
            crashOptions.putBoolean("enableMemLog", enable);
            crashOptions.putBoolean("enableNetLog", enable);
            UMCrash.initConfig(crashOptions);
            UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Google", UMConfigure.DEVICE_TYPE_PHONE, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            MobclickAgent.setCatchUncaughtExceptions(true);
        } catch (Exception e) {
            Logger.logError("groot-init", "init umeng Exception:" + ExceptionUtils.getStackMessage(e));
        }
    }
}
