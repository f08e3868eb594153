/*
 * Contract for the user module, which ModuleManager stores under the USER type. Its isLoggedIn
 * result decides at startup whether every module receives onLoggedIn or onLoggedOut. The other
 * members cover account and token data, app update and screen config fetches, user removal, logout
 * and OnAuthListener registration.
 */
package com.ralvalia.groot.global.service.module;

import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.AppUpdateInfo;
import com.ralvalia.groot.global.model.entity.ScreenConfig;
import com.ralvalia.groot.global.service.IModuleService;
import com.ralvalia.groot.global.service.listener.OnAuthListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.List;

public interface UserService extends IModuleService {

    void checkAppUpdate(AsyncCallback<AppUpdateInfo, Error> callback);

    void fetchScreenConfigs(AsyncCallback<List<ScreenConfig>, Error> callback);

    boolean isMiAccessTokenExpired();

    void fetchToken(AsyncCallback<String, Error> callback);

    AccountInfo getAccountInfo();

    String getAccessToken(boolean refreshSync);

    void fetchAccountInfo(AsyncCallback<AccountInfo, Error> callback);

    boolean isAccountBound();

    String getServiceToken();

    int getLengthUnit();

    boolean isLoggedIn();

    void removeUser(AsyncCallback<Boolean, Error> callback);

    /**
     * Listeners added here receive the OnAuthListener success or failure calls; removeAuthListener
     * takes them off again.
     */
    void addAuthListener(OnAuthListener listener);

    void removeAuthListener(OnAuthListener listener);

    void logout();

    void refreshAccount();
}
