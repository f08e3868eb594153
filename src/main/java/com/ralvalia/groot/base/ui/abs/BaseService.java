/*
 * Pins font scale to 1.0 for the app's services, fetches user, device and sport services on
 * creation and registers for language changes. When the language changes, onLanguageChanged
 * applies the locale from LocaleUtil.getDefault to this service's resource configuration.
 */
package com.ralvalia.groot.base.ui.abs;

import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.ralvalia.groot.base.ui.language.AppLanguageChangeObserver;
import com.ralvalia.groot.base.ui.language.LanguageHelper;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.service.module.SportService;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Locale;

public abstract class BaseService extends Service implements AppLanguageChangeObserver {
    public final String logTag = this.getClass().getSimpleName();


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Same fontScale reset as the activity base, so text in a service ignores the system
        // font-size setting.
        if (resources.getConfiguration().fontScale != 1.0F) {
            resources.getConfiguration().fontScale = 1.0F;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context points at the service itself once onCreate runs and is null before that.
        context = this;
        userService = ModuleManager.getInstance().getUserService();
        deviceService = ModuleManager.getInstance().getDeviceService();
        sportService = ModuleManager.getInstance().getSportService();
        LanguageHelper.registerObserver(this);
    }

    @Override
    public void onLanguageChanged() {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The live configuration from getResources is changed in place and reapplied with
        // updateConfiguration below.
        Configuration configuration = resources.getConfiguration();

        Locale lg = LocaleUtil.getDefault();
        Logger.logInfo(logTag, "onChangedTheme getLanguage=" + lg.getLanguage());
        configuration.setLocale(lg);
        // From API 24 locales are held as a LocaleList, so the new locale also becomes the process
        // default list and the configuration's list; older versions rely on setLocale alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(lg);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            createConfigurationContext(configuration);
            resources.updateConfiguration(configuration, displayMetrics);
        } else {
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    public UserService userService;
    public DeviceService deviceService;
    public SportService sportService;
    public Context context;
}
