/*
 * Keeps a cached list of splash-screen configs as one JSON string in a private SharedPreferences
 * file and refreshes it from the user service. fetchSplashScreenFromServer indexes the cached list
 * by pid. On success, cacheAndSaveScreenConfigs downloads each image on the global worker handler,
 * carries show state and the local path over from a cached entry with the same pid and show type,
 * and writes the whole new list back. An empty or null server list clears the preferences file
 * instead.
 */
package com.ralvalia.groot.base.ui.apk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.ralvalia.groot.base.ui.image.ImageLoader;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.ScreenConfig;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 启动页图片
 */
public class SplashManager {

    /**
     * Log tag shared by every method here.
     */
    private static final String GLOBAL_SPLASH = "groot-splash";
    /**
     * Key under which the whole config list is stored as a single JSON string.
     */
    private static final String SPLASH_SETTING = "splash_setting";

    /**
     * 从本地获取缓存
     */

    public static List<ScreenConfig> getScreenConfigFromLocal(Context context) {
        SharedPreferences sharePreferences = getSplashPreferences(context);
        // If nothing was saved, the empty default string is passed to GSON.fromJsonList, and its
        // result is returned as is.
        String splashSettingStr = sharePreferences.getString(SPLASH_SETTING, "");
        Logger.logInfo(GLOBAL_SPLASH, "SplashManager.getScreenConfigFromLocal splashSettingStr:" + splashSettingStr);
        List<ScreenConfig> oldList = GSON.fromJsonList(splashSettingStr, ScreenConfig.class);
        return oldList;
    }


    /**
     * 从后台拉取筒配置信息
     */
    public static void fetchSplashScreenFromServer(final Context context) {
        List<ScreenConfig> oldList = getScreenConfigFromLocal(context);
        // Keyed by pid; if the cached list holds duplicate pids, the last one wins.
        final Map<Integer, ScreenConfig> localConfigMap = new ArrayMap<>();
        if (null != oldList) {
            for (ScreenConfig config : oldList) {
                localConfigMap.put(config.getPid(), config);
            }
        }
        UserService service = ModuleManager.getInstance().getUserService();
        // Without a user service nothing is fetched and the cache stays as it is.
        if (null != service) {
            service.fetchScreenConfigs(new AsyncCallback<List<ScreenConfig>, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onSuccess(List<ScreenConfig> data) {
                    Logger.logInfo(GLOBAL_SPLASH, "SplashManager.getSplashScreenFromServer:" + GSON.toJson(data));
                    cacheAndSaveScreenConfigs(localConfigMap, data);
                }

                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    Logger.logError(GLOBAL_SPLASH, "SplashManager.getSplashScreenFromServer onFailure：" + error);
                }
            });
        }
    }

    /**
     * 将启动图片相关下载缓存到本地
     *
     * @param configMap     之前的图片配置map
     * @param screenConfigs 筒数据
     */
    public static void cacheAndSaveScreenConfigs(final Map<Integer, ScreenConfig> configMap, final List<ScreenConfig> screenConfigs) {
        if (null == screenConfigs || screenConfigs.isEmpty()) {
            // clearScreenConfig clears every key in the splash preferences file, not only the
            // config list.
            clearScreenConfig();
            return;
        }
        // Image downloads run on the worker handler, so this method returns before anything is
        // saved.
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < screenConfigs.size(); i++) {
                    ScreenConfig screenConfig = screenConfigs.get(i);
                    if (!TextUtils.isEmpty(screenConfig.getImgUrl())) {
                        // Only a result file that exists has its absolute path recorded on the
                        // config.
                        File result = ImageLoader.download(AppRuntime.application, screenConfig.getImgUrl());
                        if (null != result && result.exists()) {
                            screenConfig.setLocalPath(result.getAbsolutePath());
                        }
                    }
                    ScreenConfig local = configMap.get(screenConfig.getPid());
                    // State carries over only when the show type is unchanged. For example, a
                    // cached pid 7 with show type 1 and oneShowed true keeps oneShowed if the new
                    // pid 7 has show type 1, but starts fresh if it has show type 2.
                    if (null != local && local.getShowType() == screenConfig.getShowType()) {
                        screenConfig.setOneShowed(local.isOneShowed());
                        screenConfig.setShowedDate(local.getShowedDate());
                        // The cached image path is kept only when this round's download produced
                        // none.
                        if (TextUtils.isEmpty(screenConfig.getLocalPath())) {
                            screenConfig.setLocalPath(local.getLocalPath());
                        }
                    }
                    // The list is written once, after the last entry is processed, so entries
                    // whose image failed to download are saved too.
                    if (i == screenConfigs.size() - 1) {
                        SharedPreferences sharePreferences = getSplashPreferences(AppRuntime.application);
                        SharedPreferences.Editor edit = sharePreferences.edit();
                        edit.putString(SPLASH_SETTING, GSON.toJson(screenConfigs));
                        edit.apply();
                    }
                }
            }
        });
    }

    public static SharedPreferences getSplashPreferences(Context context) {
        return context.getSharedPreferences("com.ralvalia.groot.splash", Context.MODE_PRIVATE);
    }

    public static void clearScreenConfig() {
        Logger.logInfo(GLOBAL_SPLASH, "clearScreenConfig");
        SharedPreferences sharePreferences = getSplashPreferences(AppRuntime.application);
        SharedPreferences.Editor edit = sharePreferences.edit();
        edit.clear();
        edit.apply();
    }

    public static void saveScreenConfig(List<ScreenConfig> screenConfigs) {
        // Writes the given list as is on the caller's thread, with no image download and no merge
        // with cached state.
        Logger.logInfo(GLOBAL_SPLASH, "saveScreenConfig" + GSON.toJson(screenConfigs));
        SharedPreferences sharePreferences = getSplashPreferences(AppRuntime.application);
        SharedPreferences.Editor edit = sharePreferences.edit();
        edit.putString(SPLASH_SETTING, GSON.toJson(screenConfigs));
        edit.apply();
    }
}
