/*
 * Implements the user module service by forwarding account, token and login queries to UserProxy
 * and SharedPrefsUser, and by unwrapping UserApi REST results into the caller's callbacks. start
 * restores the stored region and country and installs an auth callback that tells every
 * OnAuthListener about failure and then unregisters push. It also queues a background fetch when
 * the stored token lacks a country. refreshAccount registers push and then reports success to the
 * same listeners, so authListeners serves both the sign-in and sign-out paths. Push calls go
 * through wrappers that log exceptions instead of throwing them.
 */
package com.ralvalia.groot.user.service;

import android.content.Context;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.AppUpdateInfo;
import com.ralvalia.groot.global.model.entity.ScreenConfig;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.global.service.ModuleServiceType;
import com.ralvalia.groot.global.service.listener.OnAuthListener;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.callback.AuthCallback;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.LoginByPasswordResult;
import com.ralvalia.groot.user.push.PushManager;

import java.util.ArrayList;
import java.util.List;

import groot.module.ModuleServiceHelper;

public class UserServiceImpl implements UserService {

    public final String logTag = getClass().getSimpleName();

    @Override
    public ModuleServiceType getType() {
        return ModuleServiceType.USER;
    }

    @Override
    public void start(Context context, boolean isReStart) {
        Logger.logInfo(logTag, "UserService.init");

        //从Token中初始化
        initUserRuntime(SharedPrefsUser.getToken());

        // On unauthorize, listeners hear onAuthFailure before push is unregistered, and null
        // entries are skipped.
        UserProxy.getInstance().addAuthCallback(new AuthCallback() {
            @Override
            public void onUnAuthorize() {
                Logger.logInfo(logTag, "UserService onUnAuthorize");
                for (OnAuthListener listener : authListeners) {
                    if (listener != null) {
                        listener.onAuthFailure();
                    }
                }
                unregisterPush();//取消注册
            }
        });

        // Runs on the global worker handler. When the user is logged in but the stored token has
        // no country, it asks UserProxy to fetch extended user data.
        GlobalHandler.getGlobalWorkerHandler()
                .post(() -> {
                    if (isLoggedIn() && SharedPrefsUser.getToken().getCountry() == null) {
                        UserProxy.getInstance().fetchUserExtend();
                    }
                });
    }

    @Override
    public void checkAppUpdate(AsyncCallback<AppUpdateInfo, Error> resultCallback) {
        // Unwraps the RestResult to its result before passing it on. A null resultCallback makes
        // both outcomes no-ops.
        UserApi.getAppUpdateInfo(new AsyncCallback<RestResult<AppUpdateInfo>, Error>() {
            @Override
            public void onFailure(Error error) {
                if(resultCallback != null) {
                    resultCallback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(RestResult<AppUpdateInfo> data) {
                if(resultCallback != null) {
                    resultCallback.sendSuccessMessage(data.getResult());
                }
            }
        });
    }

    @Override
    public void refreshAccount() {
        // Push is registered before listeners hear onAuthSuccess. Repeat calls reach the SDK only
        // once per sign-in, because PushManager keeps its registered flag until unregisterPush.
        registerPush();

        for (OnAuthListener cb : authListeners) {
            if (cb != null) {
                cb.onAuthSuccess();
            }
        }
    }

    @Override
    public void onLoggedIn() {
        ModuleServiceHelper.initModule(this);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // Enables or disables this module to follow network connectivity.
        ModuleServiceHelper.setModuleEnabled(this, connected);
    }

    @Override
    public void onLoggedOut() {
        Logger.logInfo(logTag, "onUserLogout");
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getAccessToken(boolean sync) {
        Logger.logInfo(logTag, "UserService.getMiAccessToken refreshSync:" + sync);
        // Passes sync through to UserProxy unchanged, after logging it.
        return UserProxy.getInstance().getMiAccessToken(sync);
    }

    @Override
    public boolean isMiAccessTokenExpired() {
        boolean isExpire = UserProxy.getInstance().isMiAccessTokenExpired();
        Logger.logInfo(logTag, "UserService.isMiAccessTokenExpire:" + isExpire);
        return isExpire;
    }

    @Override
    public void fetchToken(AsyncCallback<String, Error> callback) {
        Logger.logInfo(logTag, "UserService.refreshMiAccessToken");
        // Refreshes through UserProxy with a null first argument; the token or the error reaches
        // the given callback.
        UserProxy.getInstance().refreshMiAccessToken(null, callback);
    }

    @Override
    public void addAuthListener(OnAuthListener listener) {
        // contains compares with equals, so a listener already present is not added again and
        // hears each event once.
        if (!authListeners.contains(listener)) {
            authListeners.add(listener);
        }
    }

    @Override
    public void removeAuthListener(OnAuthListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        authListeners.remove(listener);
    }

    @Override
    public void removeUser(AsyncCallback<Boolean, Error> callback) {
        // Same unwrapping as checkAppUpdate: the callback gets the Boolean result or the error,
        // and a null callback is skipped.
        UserProxy.getInstance()
                .removeUser(new AsyncCallback<RestResult<Boolean>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        if(callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<Boolean> data) {
                        if(callback != null) {
                            callback.sendSuccessMessage(data.getResult());
                        }
                    }
                });
    }

    @Override
    public AccountInfo getAccountInfo() {
        return UserProxy.getInstance().getAccountInfo();
    }

    @Override
    public int getLengthUnit() {
        return SharedPrefsUser.getLengthUnit();
    }

    @Override
    public void logout() {
        UserProxy.getInstance().logout();
    }

    @Override
    public boolean isAccountBound() {
        AccountInfo accountInfo = UserProxy.getInstance().getAccountInfo();
        // Without account info this reports false; otherwise it asks whether a third-party account
        // of type MI is bound.
        if (accountInfo != null) {
            return accountInfo.isBindThird(ThirdAccountType.MI);
        }
        return false;
    }

    @Override
    public void fetchScreenConfigs(AsyncCallback<List<ScreenConfig>, Error> resultCallback) {
        // Unwraps the screen config list the same way, skipping a null callback.
        UserApi.getScreenConfig(new AsyncCallback<RestResult<List<ScreenConfig>>, Error>() {
            @Override
            public void onFailure(Error error) {
                if(resultCallback != null) {
                    resultCallback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(RestResult<List<ScreenConfig>> data) {
                if(resultCallback != null) {
                    resultCallback.sendSuccessMessage(data.getResult());
                }
            }
        });
    }

    @Override
    public void fetchAccountInfo(AsyncCallback<AccountInfo, Error> callback) {
        UserProxy.getInstance().refreshAccountInfo(callback);
    }

    @Override
    public boolean isLoggedIn() {
        return UserProxy.getInstance().isLoggedIn();
    }

    @Override
    public String getServiceToken() {
        // Returns the empty string when logged out, so callers never read the stored token's
        // service token without a login.
        return isLoggedIn() ? SharedPrefsUser.getToken().getServiceToken() : "";
    }

    /**
     * Shared by addAuthListener, removeAuthListener, refreshAccount and the unauthorize callback
     * installed in start.
     */
    public final List<OnAuthListener> authListeners = new ArrayList<>();

    /**
     * 初始化用户相关数据
     */
    public final void initUserRuntime(LoginByPasswordResult login) {
        // A null login leaves both the endpoint and the register country untouched.
        if (login == null) {
            return;
        }

        LoginByPasswordResult.Region region = login.getRegion();
        if (region != null) {
            // The region endpoint becomes the global Api.serviceName; a login without a region
            // keeps the current value.
            Api.serviceName = region.getEndpoint();
            Logger.logInfo(logTag, "UserService.initUserRuntime USER_AREA=" + Api.serviceName);
        }

        LoginByPasswordResult.Country country = login.getCountry();
        if (country != null) {
            Logger.logInfo(logTag, "UserService.initUserRuntime country.getCode=" + country.getCode());
            // The country code is stored in AppRuntime as the register country.
            AppRuntime.setRegisterCountry(country.getCode());
        }
    }

    /**
     * 注册 Push
     */
    public void registerPush() {
        Logger.logInfo(logTag, "registerPush");
        try {
            // Any exception from getInstance or registerPush is logged with its stack, so
            // refreshAccount still goes on to notify its listeners.
            PushManager.getInstance().registerPush();
        } catch (Exception e) {
            Logger.logError(logTag, "registerPush Exception:" + ExceptionUtils.getStackMessage(e));
        }
    }

    /**
     * 解除 Push 注册信息
     */
    public void unregisterPush() {
        Logger.logInfo(logTag, "unregisterPush");
        try {
            // Exceptions are logged and swallowed, so the unauthorize callback still completes.
            PushManager.getInstance().unregisterPush();
        } catch (Exception e) {
            Logger.logError(logTag, "unregisterPush Exception:" + ExceptionUtils.getStackMessage(e));
        }
    }

}
