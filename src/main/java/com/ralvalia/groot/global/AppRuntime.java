/*
 * Holds process-wide mutable state in static fields that other code reads and writes directly,
 * plus a weakly held list of activities that can all be finished at once. No field is guarded by a
 * lock. The defaults here are what readers see until some other code assigns a value.
 */
package com.ralvalia.groot.global;

import android.app.Activity;
import android.app.Application;

import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.lib.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppRuntime {
    public static String tag = "AppRuntime";
    public static Application application;
    public static String appChannel;
    public static int phoneBlacklistState;
    public static boolean isDebug;
    public static boolean isInAMapRegion = true;
    public static boolean hasMiLogin;
    public static boolean initialized;
    public static boolean hasGoogleLogin;
    public static boolean bindOpensScanner;
    public static boolean isForeground;
    public static boolean hasThemeMode;
    public static boolean hasPhoneAccount;
    public static boolean isTestMode;
    public static boolean startedOnBoot = false;
    public static boolean isOtaRunning;
    public static boolean isBleConnected;
    public static boolean hasFacebookLogin;
    public static boolean appUpdateDisabled;
    public static String webPagePath;
    public static DevicePropValue devicePropValue = new DevicePropValue();
    /**
     * Weak references let destroyed activities be collected. Entries are never removed here, so
     * the list can hold cleared references, and finishActivities skips those.
     */
    public static List<WeakReference<Activity>> activityRefs = new ArrayList<>();
    public static List<String> pendingKeys = new ArrayList<>();
    public static String[] supportedLanguages;
    public static int userType;
    /**
     * Format string with one placeholder, which Api fills with a service or web name. While it is
     * null, String.format throws and no URL can be built.
     */
    public static String serverUrlFormat;
    public static String weChatAppId;
    public static boolean hasWeChatLogin;
    public static String dataSyncFinishAction = "com.ralvalia.groot.action.data.sync.finish";
    public static long startTime;
    public static String registerCountry = "";
    public static boolean hasWeChatSport;
    public static int recreateToSwitchTab;
    public static String displayInfo = "";

    public static String flavor;
    public static int versionCode;

    public static void addActivity(Activity activity) {
        if (activity != null) {
            activityRefs.add(new WeakReference<>(activity));
        }
    }

    /**
     * Calls finish on each activity that is still reachable and leaves the list itself unchanged.
     */
    public static void finishActivities() {
        for (WeakReference<Activity> ref : activityRefs) {
            Activity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The match against "CN" ignores case, so "cn" is true. A null country set through
     * setRegisterCountry gives false, because equalsIgnoreCase(null) is false. The value is logged
     * on every call.
     */
    public static boolean isChinaRegion() {
        Logger.logInfo(tag, "registerCountry=" + registerCountry);
        return "CN".equalsIgnoreCase(registerCountry);
    }

    public static void setRegisterCountry(String registerCountry) {
        AppRuntime.registerCountry = registerCountry;
    }

}
