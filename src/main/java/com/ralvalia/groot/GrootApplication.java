package com.ralvalia.groot;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.abs.BaseApp;
import com.ralvalia.groot.core.InitHelper;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.notification.GrootNotificationListenerService;
import com.ralvalia.music_control.MusicControl;

/**
 * The app's Application: it fills AppRuntime, starts the router and, once the user has agreed to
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
        AppRuntime.buildVersion = "";
        AppRuntime.userType = 1;
        AppRuntime.userAgentFormat = System.getProperty("groot.server", getString(R.string.shell_server_url));
        ARouter.init(this);
        if (GlobalSharedPrefs.isAgreePersonalPrivacy(SystemUtil.getVersionCode(this))) {
            initAfterConsent(this);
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
