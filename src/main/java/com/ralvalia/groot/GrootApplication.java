package com.ralvalia.groot;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.abs.BaseApp;
import com.ralvalia.groot.core.InitHelper;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.music_control.MusicControl;

/**
 * The app's Application: it fills AppRuntime with the build's values, keeps its foreground state
 * as activities start and stop, starts the router and, once the user has agreed to
 * this version's privacy terms, runs the start-up that needs that consent.
 * The server's URL format is a setting: the system property "groot.server" when set, else the
 * resource shell_server_url.
 */
public class GrootApplication extends BaseApp {

    @Override
    public void onCreate() {
        super.onCreate();
        AppRuntime.application = this;
        AppRuntime.isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppRuntime.flavor = "";
        AppRuntime.versionCode = SystemUtil.getVersionCode(this);
        // the path segment of the FAQ, policy and agreement pages: none in this build
        AppRuntime.webPagePath = "";
        AppRuntime.userType = 1;
        // what this build holds: WeChat, Mi, Facebook and Google sign-in, phone-number accounts,
        // the theme modes and WeChat sport
        AppRuntime.hasWeChatLogin = AppRuntime.hasMiLogin = AppRuntime.hasFacebookLogin = AppRuntime.hasGoogleLogin = true;
        AppRuntime.hasPhoneAccount = AppRuntime.hasThemeMode = AppRuntime.hasWeChatSport = true;
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        AppRuntime.serverUrlFormat = System.getProperty("groot.server", getString(R.string.shell_server_url));
        ARouter.init(this);
        if (GlobalSharedPrefs.isAgreePersonalPrivacy(SystemUtil.getVersionCode(this))) {
            initAfterConsent(this);
        }
    }

    /** The app is in the foreground while one of its activities is started. */
    private static class ForegroundTracker implements ActivityLifecycleCallbacks {
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            AppRuntime.isForeground = ++started > 0;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            AppRuntime.isForeground = --started > 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Network, module services, map privacy, analytics and music control: what may start only
     * after the privacy consent.
     */
    public static void initAfterConsent(Application application) {
        InitHelper.init(application);
        MusicControl.Companion.init(application, GrootNotificationListenerService.class);
    }
}
