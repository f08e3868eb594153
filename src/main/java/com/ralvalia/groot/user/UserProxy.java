/*
 * Keeps the signed-in user's tokens and account details for the app, backed by SharedPrefsUser,
 * and feeds them into the shared ApiClient as its auth provider. A single lazily created instance
 * first migrates any old-format stored account, then loads the account info and registers the
 * provider. Every login path (register, password, verify code, token, new password, third party)
 * ends in saveLoginResult, which stores the tokens, refreshes the account and profile, and only
 * then reports success. Service-token refresh and unauthorized handling are coordinated through
 * static flags guarded by their own locks, and logout notifies the registered AuthCallbacks.
 */
package com.ralvalia.groot.user;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.thread.ThreadPool;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.ApiClient;
import com.ralvalia.groot.lib.component.network.IRequestAuth;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.component.network.entity.SendRequest;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.callback.AuthCallback;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.LoginByPasswordResult;
import com.ralvalia.groot.user.model.entity.OldAccount;
import com.ralvalia.groot.user.model.entity.OldAccountInfo;
import com.ralvalia.groot.user.model.entity.RefreshMiAccessTokenResult;
import com.ralvalia.groot.user.model.entity.SetPasswordResult;
import com.ralvalia.groot.user.model.entity.UserExtend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the in-memory AccountInfo, while tokens are read back from SharedPrefsUser on every use,
 * so token getters always reflect the latest saved LoginByPasswordResult rather than a cached
 * copy.
 */
public class UserProxy {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    public static volatile UserProxy instance;

    /**
     * Guards singleton creation and is also reused by updateAccountInfo to serialize writes to
     * accountInfo.
     */
    public static final Object instanceLock = new Object();

    /**
     * Guards refreshingToken so that checking and setting the flag in refreshToken happen as one
     * step.
     */
    public static final Object tokenLock = new Object();
    /**
     * True while a refresh-token request is in flight. It is static, so the guard is shared by
     * every instance and cleared on each exit path of refreshToken.
     */
    public static boolean refreshingToken = false;
    public final String tag = this.getClass().getSimpleName();
    /**
     * Mutated in place by updateAccountInfo and saveLoginResult; isLoggedIn treats a null value as
     * logged out.
     */
    public AccountInfo accountInfo;
    /**
     * A copy-on-write list lets logout iterate while callbacks are added from other threads
     * without a ConcurrentModificationException.
     */
    public final List<AuthCallback> authCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Set by the first clearAuth call so that later calls do not log out again; saveLoginResult
     * resets it after a successful login.
     */
    public static boolean unAuthorized = false;
    public static final Object unAuthorizedLock = new Object();

    /**
     * The order matters: old-format data is migrated into the new stores before accountInfo and
     * the token are read, so the reads below see the migrated values.
     */
    public UserProxy() {
        // Old-format tokens, including the Mi and Norlatix third-party tokens, are copied field by
        // field into a LoginByPasswordResult and saved in the new format.
        OldAccount oldAccount = SharedPrefsUser.getOldAccount();
        if (oldAccount != null) {
            LoginByPasswordResult loginByPasswordResult = new LoginByPasswordResult();
            loginByPasswordResult.setUid(oldAccount.getRalvaliaUid());
            loginByPasswordResult.setRefreshExpire(oldAccount.getRalvaliaRefreshExpire());
            loginByPasswordResult.setRefreshToken(oldAccount.getRalvaliaRefreshToken());
            loginByPasswordResult.setServiceExpire(oldAccount.getRalvaliaServiceExpire());
            loginByPasswordResult.setServiceToken(oldAccount.getRalvaliaServiceToken());
            loginByPasswordResult.getThirdTokens().getMi().setMiAccessExpire(oldAccount.getMiAccessExpire());
            loginByPasswordResult.getThirdTokens().getMi().setMiAccessToken(oldAccount.getMiAccessToken());
            loginByPasswordResult.getThirdTokens().getMi().setMiId(oldAccount.getMiUid());
            loginByPasswordResult.getThirdTokens().getMi().setNorlatixExpire(oldAccount.getNorlatixExpire());
            loginByPasswordResult.getThirdTokens().getMi().setNorlatixToken(oldAccount.getNorlatixToken());
            SharedPrefsUser.saveToken(loginByPasswordResult);  // 缓存LoginByPasswordResult对象到sp
        }

        // Old account details are converted to AccountInfo and saved, after which clearAccount is
        // called; this happens only when old account info was found.
        OldAccountInfo oldAccountInfo = SharedPrefsUser.getOldAccountInfo();
        if (oldAccountInfo != null) {
            AccountInfo newAccountInfo = new AccountInfo();
            newAccountInfo.setUid(oldAccountInfo.getUid());
            newAccountInfo.setName(oldAccountInfo.getName());
            newAccountInfo.setEmail(oldAccountInfo.getEmail());
            newAccountInfo.setIcon(oldAccountInfo.getIcon());
            newAccountInfo.setMi(oldAccountInfo.getMi());
            newAccountInfo.setPhone(oldAccountInfo.getPhone());
            newAccountInfo.setQQ(oldAccountInfo.getQQ());
            SharedPrefsUser.saveAccountInfo(newAccountInfo);
            SharedPrefsUser.clearAccount();
        }
        // The uid is taken from the stored token rather than from the saved account info, so the
        // two agree after migration.
        accountInfo = SharedPrefsUser.getAccountInfo();
        LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
        accountInfo.setUid(loginByPasswordResult.getUid());
        Logger.logInfo(tag, "UserProxy accountInfo=" + GSON.toJson(accountInfo));
        // The auth provider is installed before the refresh below, so ApiClient already has it
        // when the account request is sent.
        registerRequestAuth();

        // The refresh runs asynchronously with no callback; its result only updates accountInfo
        // and the stored account.
        if (isLoggedIn()) {
            refreshAccountInfo(null);
        }
    }

    /**
     * The first null check skips locking once the instance exists; the second, under instanceLock,
     * stops two threads from each building an instance.
     */
    public static UserProxy getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new UserProxy();
                }
            }
        }
        return instance;
    }

    /**
     * On success the new account's tokens go through applyLoginResult, so the caller's success
     * comes only after account info has also been fetched.
     */
    public void register(String email, String phoneCode, String phone,
                         String verifyCode, String password, String nickName,
                         final AsyncCallback<Void, Error> callback) {
        UserApi.register(email, phoneCode, phone, verifyCode, password, nickName,
                new AsyncCallback<RestResult<LoginByPasswordResult>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(tag, "UserProxy.register onFailure:" + error.toString());
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<LoginByPasswordResult> restResponseData) {
                        Logger.logInfo(tag, "UserProxy.register onSuccess: code=" + restResponseData.getCode());
                        // A response without a result body is turned into a failure carrying the
                        // server's code and message.
                        if (restResponseData.getResult() != null) {
                            UserProxy.applyLoginResult(UserProxy.this, restResponseData.getResult(), callback);
                        } else {
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(
                                        restResponseData.getCode(),
                                        restResponseData.getMsg()));
                            }
                        }
                    }
                });
    }

    /**
     * Success here needs both a result and its result flag set; the token returned alongside it is
     * then applied like a fresh login.
     */
    public void setNewPassword(String password, final AsyncCallback<Void, Error> callback) {
        UserApi.updateEmptyPassword(password,
                new AsyncCallback<RestResult<SetPasswordResult>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(tag, "UserProxy.setNewPassword onFailure:" + error.toString());
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<SetPasswordResult> restResponseData) {
                        // Example: a result whose flag is false is reported as a failure with the
                        // response code and message, and no token is saved.
                        if (restResponseData.getResult() != null && restResponseData.getResult().result) {
                            UserProxy.applyLoginResult(UserProxy.this, restResponseData.getResult().token, callback);
                        } else {
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(
                                        restResponseData.getCode(),
                                        restResponseData.getMsg()));
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as register, but the account is created from an email and a token instead of
     * phone, code and password.
     */
    public void registerByToken(
            String email, String token,
            final AsyncCallback<Void, Error> callback) {
        UserApi.registerByToken(email, token,
                new AsyncCallback<RestResult<LoginByPasswordResult>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(tag, "UserProxy.registerByToken onFailure:" + error.toString());
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<LoginByPasswordResult> restResponseData) {
                        Logger.logInfo(tag, "UserProxy.registerByToken onSuccess: code=" + restResponseData.getCode());
                        if (restResponseData.getResult() != null) {
                            UserProxy.applyLoginResult(UserProxy.this, restResponseData.getResult(), callback);
                        } else {
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(
                                        restResponseData.getCode(),
                                        restResponseData.getMsg()));
                            }
                        }
                    }
                });
    }

    /**
     * Despite the API name, the arguments passed are email, phoneCode and phone; the caller's
     * callback fires only after the token is saved and the account refresh finishes.
     */
    public void login(String email, String phoneCode, String phone, final AsyncCallback<Void, Error> callback) {
        UserApi.loginByPassword(email, phoneCode, phone,
                new AsyncCallback<RestResult<LoginByPasswordResult>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(tag, "UserProxy.login onFailure:" + error.toString());
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<LoginByPasswordResult> restResponseData) {
                        Logger.logInfo(tag, "UserProxy.login onSuccess: code=" + restResponseData.getCode());
                        if (restResponseData.getResult() != null) {
                            UserProxy.applyLoginResult(UserProxy.this, restResponseData.getResult(), callback);
                        } else {
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(
                                        restResponseData.getCode(),
                                        restResponseData.getMsg()));
                            }
                        }
                    }
                });
    }

    /**
     * 快速登录（手机号-验证码）
     */
    public void loginByVerifyCodePhone(String phoneCode, String phone, String verifyCode, final AsyncCallback<Void, Error> callback) {
        // Each failure path forwards the error unchanged, so the caller sees the network-layer
        // Error directly.
        UserApi.loginByVerifyCode(phoneCode, phone, verifyCode,
                new AsyncCallback<RestResult<LoginByPasswordResult>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(tag, "UserProxy.loginByVerifyCodePhone onFailure:" + error.toString());
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<LoginByPasswordResult> restResponseData) {
                        Logger.logInfo(tag, "UserProxy.loginByVerifyCodePhone onSuccess: code=" + restResponseData.getCode());
                        // As on the other login paths, a success response with no result body is
                        // reported as a failure.
                        if (restResponseData.getResult() != null) {
                            UserProxy.applyLoginResult(UserProxy.this, restResponseData.getResult(),callback);
                        } else {
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(
                                        restResponseData.getCode(),
                                        restResponseData.getMsg()));
                            }
                        }
                    }
                });
    }

    /**
     * Unlike the other login paths, the callback receives the raw LoginByPasswordResult, so the
     * caller can see whether the account is new.
     */
    public void loginByThirdParty(String third_id, String third_platform, AsyncCallback<LoginByPasswordResult, Error> applyLoginCallback) {
        UserApi.loginByThirdParty(third_id, third_platform,
                new AsyncCallback<RestResult<LoginByPasswordResult>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(tag, "loginByThirdParty onFailure:" + error);
                        if (applyLoginCallback != null) {
                            applyLoginCallback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<LoginByPasswordResult> restResponseData) {
                        Logger.logInfo(tag, "loginByThirdParty onSuccess: code=" + restResponseData.getCode());
                        if (restResponseData.getResult() != null) {
                            // When isNew is 1 the result is passed back without being saved, so no
                            // tokens are stored and isLoggedIn stays as it was; for any other
                            // value the login is applied first.
                            if (restResponseData.getResult().getIsNew() != 1) {
                                UserProxy.applyLoginResult(UserProxy.this, restResponseData.getResult(), new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        if (applyLoginCallback != null) {
                                            // The result sent here is read again from the captured
                                            // response, so it is the same object that was applied.
                                            applyLoginCallback.sendSuccessMessage(restResponseData.getResult());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        if (applyLoginCallback != null) {
                                            applyLoginCallback.sendFailureMessage(error);
                                        }
                                    }
                                });
                            } else {
                                if (applyLoginCallback != null) {
                                    applyLoginCallback.sendSuccessMessage(restResponseData.getResult());
                                }
                            }
                        } else {
                            if (applyLoginCallback != null) {
                                applyLoginCallback.sendFailureMessage(new Error(
                                        restResponseData.getCode(),
                                        restResponseData.getMsg()));
                            }
                        }
                    }
                });
    }

    /**
     * Built with buildAuth, unlike the open refresh request, and the raw RestResult is handed
     * straight to the caller without touching stored state.
     */
    public void removeUser(final AsyncCallback<RestResult<Boolean>, Error> callback) {
        SendRequest sendRequest = new SendRequest.Builder()
                .path(Api.buildApiUrl(), "user/remove_user")
                .buildAuth();
        ApiClient.getClient().send(sendRequest, callback);
    }

    /**
     * 注销登录
     */
    public void logout() {
        // Stored prefs are cleared before the callbacks run, so listeners that read state during
        // onUnAuthorize see it already cleared.
        Logger.logInfo(tag, "UserProxy.logout authCallbacks:" + authCallbacks.size());
        SharedPrefsUser.clearUserPrefs();
        for (AuthCallback authCallback : authCallbacks) {
            if (authCallback != null) {
                authCallback.onUnAuthorize();
            }
        }
    }

    /**
     * The contains check skips duplicates by equals, so a listener is told once per logout even if
     * it is registered twice.
     */
    public void addAuthCallback(AuthCallback callback) {
        if (!authCallbacks.contains(callback)) {
            authCallbacks.add(callback);
        }
    }

    /**
     * Two requests run in sequence: account info first, then the profile setting. Only the first
     * can fail the whole call.
     */
    public void refreshAccountInfo(final AsyncCallback<AccountInfo, Error> callback) {
        Logger.logInfo(tag, "UserProxy.refreshAccountInfo");
        UserApi.getAccountInfo(new AsyncCallback<RestResult<AccountInfo>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(tag, "UserProxy.refreshAccountInfo onFailure:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(final RestResult<AccountInfo> accountInfoResult) {
                Logger.logInfo(tag, "UserProxy.refreshAccountInfo onSuccess:" + GSON.toJson(accountInfoResult));
                // A missing account body ends the call with a failure, and the profile request is
                // never sent.
                if (accountInfoResult.getResult() == null) {
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(
                                accountInfoResult.getCode(),
                                accountInfoResult.getMsg()));
                    }
                    return;
                }
                // A failed profile fetch still applies the account info with a null profile, which
                // leaves the existing profile in place, and still reports success.
                UserApi.getProfileSetting(new AsyncCallback<RestResult<PersonProfile>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        UserProxy.applyAccountInfo(UserProxy.this, accountInfoResult.getResult(), null);
                        if (callback != null) {
                            // The callback gets the shared accountInfo object after it has been
                            // updated in place, not the response object.
                            callback.sendSuccessMessage(getAccountInfo());
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<PersonProfile> personProfileRestResponseData) {
                        UserProxy.applyAccountInfo(UserProxy.this, accountInfoResult.getResult(), personProfileRestResponseData.getResult());
                        if (callback != null) {
                            callback.sendSuccessMessage(getAccountInfo());
                        }
                    }
                });
            }
        });
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Only the country from the extended data is kept, written into the stored token; a failure is
     * logged and nothing is reported.
     */
    public void fetchUserExtend() {
        Logger.logInfo(tag, "getUserExtend");
        UserApi.getUserExtend(new AsyncCallback<RestResult<UserExtend>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(tag, "getUserExtend onFailure:" + error);
            }

            @Override
            public void onSuccess(RestResult<UserExtend> restResponseData) {
                Logger.logInfo(tag, "getUserExtend onSuccess:" + GSON.toJson(restResponseData));
                if (restResponseData.getResult() != null) {
                    LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
                    loginByPasswordResult.setCountry(restResponseData.getResult().getCountry());
                    SharedPrefsUser.saveToken(loginByPasswordResult);
                }
            }
        });
    }

    /**
     * A mutable holder so the anonymous callback in refreshMiAccessTokenSync can hand its string
     * back to the enclosing method.
     */
    public static class StringWrapper {
        public String value;

        private StringWrapper() {
        }
    }

    /**
     * Blocks the calling thread until refreshMiAccessToken reports back, then returns the new
     * token, or "" on failure or an empty token.
     */
    public final String refreshMiAccessTokenSync() {
        Logger.logInfo(tag, "UserProxy.refreshMiAccessTokenSync");
        final Object lock = new Object();
        final StringWrapper stringWrapper = new StringWrapper();
        // The done flag, read and written under lock, covers a callback that finishes before wait
        // is reached, where a bare notify would be lost.
        final boolean[] done = new boolean[1];
        refreshMiAccessToken(null, new AsyncCallback<String, Error>() {
            @Override
            public void onSuccess(String data) {
                Logger.logInfo(tag, "UserProxy.refreshMiAccessTokenSync onSuccess");
                if (!TextUtils.isEmpty(data)) {
                    stringWrapper.value = data;
                } else {
                    stringWrapper.value = "";
                }
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(tag, "UserProxy.refreshMiAccessTokenSync onFailure:" + error);
                stringWrapper.value = "";
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });
        // 阻塞等待刷新结果
        synchronized (lock) {
            try {
                // The loop re-checks done so a spurious wakeup does not return early.
                while (!done[0]) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method falls through, returning whatever
                // value is set by then, or "".
                Thread.currentThread().interrupt();
            }
        }
        return stringWrapper.value != null ? stringWrapper.value : "";
    }

    /**
     * 刷新小米 accessToken
     */
    public void refreshMiAccessToken(String AppId, final AsyncCallback<String, Error> callback) {
        Logger.logInfo(tag, "UserProxy.refreshMiAccessToken");
        UserApi.refreshMiAccessToken(AppId, new AsyncCallback<RestResult<RefreshMiAccessTokenResult>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(tag, "UserProxy.refreshMiAccessToken onFailure:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(RestResult<RefreshMiAccessTokenResult> refreshMiAccessTokenResultRestResponseData) {
                Logger.logInfo(tag, "UserProxy.refreshMiAccessToken onSuccess: code="+(refreshMiAccessTokenResultRestResponseData!=null? refreshMiAccessTokenResultRestResponseData.getCode():""));
                // Only code 0 counts as success. Any other code, or a null response, becomes a
                // failure.
                if (refreshMiAccessTokenResultRestResponseData != null && refreshMiAccessTokenResultRestResponseData.getCode() == 0) {
                    LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
                    // The new Mi access token and its expiry are written back to the stored token
                    // before the caller is told, so getMiAccessToken sees them immediately.
                    loginByPasswordResult.getThirdTokens().getMi().setMiAccessToken(refreshMiAccessTokenResultRestResponseData.getResult().getMiAccessToken());
                    loginByPasswordResult.getThirdTokens().getMi().setMiAccessExpire(refreshMiAccessTokenResultRestResponseData.getResult().getMiAccessExpire());
                    SharedPrefsUser.saveToken(loginByPasswordResult);
                    if (callback != null) {
                        callback.sendSuccessMessage(refreshMiAccessTokenResultRestResponseData.getResult().getMiAccessToken());
                    }
                } else {
                    if (callback != null) {
                        // Example: a response with code 5 yields Error(5, "refreshMiAccessToken
                        // fail: code=5"); a null response yields code -1 with an empty code in the
                        // message.
                        callback.sendFailureMessage(new Error(refreshMiAccessTokenResultRestResponseData!=null?refreshMiAccessTokenResultRestResponseData.getCode():-1,"refreshMiAccessToken fail: code="+(refreshMiAccessTokenResultRestResponseData!=null? refreshMiAccessTokenResultRestResponseData.getCode():"")));
                    }
                }
            }
        });
    }

    /**
     * Expiry is stored in seconds and compared with the current time in milliseconds divided by
     * 1000. Example: expiry 1000 and now 999500 ms gives 999 seconds, so the token is still
     * returned.
     */
    public String getMiAccessToken(boolean refreshWhenExpired) {
        LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
        if (loginByPasswordResult != null && !TextUtils.isEmpty(loginByPasswordResult.getThirdTokens().getMi().getMiAccessToken()) && loginByPasswordResult.getThirdTokens().getMi().getMiAccessExpire() > System.currentTimeMillis() / 1000) {
            return loginByPasswordResult.getThirdTokens().getMi().getMiAccessToken();
        } else {
            // With refreshWhenExpired the call blocks on refreshMiAccessTokenSync; without it a
            // missing or expired token gives "".
            if (refreshWhenExpired) {
                return refreshMiAccessTokenSync();
            } else {
                return "";
            }
        }
    }

    /**
     * A null stored token or an empty access token counts as expired, the same as a lapsed expiry.
     */
    public boolean isMiAccessTokenExpired() {
        LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
        if (loginByPasswordResult == null) {
            return true; //token为空
        }
        if (TextUtils.isEmpty(loginByPasswordResult.getThirdTokens().getMi().getMiAccessToken())) {
            return true; //token为空
        } else {
            // Uses a strict less-than, so an expiry equal to the current second is treated as
            // still valid here.
            if (loginByPasswordResult.getThirdTokens().getMi().getMiAccessExpire() < System.currentTimeMillis() / 1000) {
                return true; //token过期
            } else {
                return false; //token有效
            }
        }
    }

    /**
     * Returns "" instead of null when there is no stored token or the service token is empty.
     */
    public String getServiceToken() {
        LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
        if (loginByPasswordResult != null && !TextUtils.isEmpty(loginByPasswordResult.getServiceToken())) {
            return loginByPasswordResult.getServiceToken();
        } else {
            return "";
        }
    }

    /**
     * 初始化
     */
    public final void registerRequestAuth() {
        // Installs one IRequestAuth on the shared ApiClient; every method reads the token from
        // SharedPrefsUser at call time, so updates saved later are picked up.
        ApiClient.getClient().setAuth(new IRequestAuth() {
            @Override
            public boolean isAuthenticated() {
                return isLoggedIn();
            }

            @Override
            public Map<String, String> getAuthHeaders() {
                // A map holding only the service_token header is returned; when the token is empty
                // the method returns null.
                LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
                if (!TextUtils.isEmpty(loginByPasswordResult.getServiceToken())) {
                    Map<String, String> headers = new ArrayMap<>();
                    headers.put("service_token", loginByPasswordResult.getServiceToken());
                    return headers;
                } else {
                    return null;
                }
            }

            @Override
            public void refreshToken(final AsyncCallback<Void, Error> callback) {
                synchronized (tokenLock) {
                    if (isRefreshingToken()) { //上一次刷新token的请求还没有纯回来
                        return;
                    } else {
                        setRefreshingToken(true);
                    }
                }
                final LoginByPasswordResult currentLoginByPasswordResult = SharedPrefsUser.getToken();
                // Without a refresh token no request is made; the flag is cleared and the callback
                // gets error 100403.
                if (TextUtils.isEmpty(currentLoginByPasswordResult.getRefreshToken())) {
                    synchronized (tokenLock) {
                        setRefreshingToken(false);
                    }
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(100403, "service_token expired and refresh token is null"));
                    }
                } else {
                    // Built with buildOpen, so the request itself does not depend on the expired
                    // service token.
                    SendRequest sendRequest = new SendRequest.Builder()
                            .path(Api.buildApiUrl("center-passport"), "api/v1/auth/refresh_token")
                            .addParam("refresh_token", currentLoginByPasswordResult.getRefreshToken())
                            .buildOpen();
                    ApiClient.getClient().send(sendRequest, new AsyncCallback<RestResult<LoginByPasswordResult>, Error>() {
                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(tag, "UserService.refreshServerToken onFailure:" + error.toString());
                            synchronized (tokenLock) {
                                setRefreshingToken(false);
                            }
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }

                        @Override
                        public void onSuccess(RestResult<LoginByPasswordResult> loginByPasswordResultRestResponseData) {
                            Logger.logInfo(tag, "UserService.refreshServerToken onSuccess code=" + loginByPasswordResultRestResponseData.getCode());
                            LoginByPasswordResult oldLoginByPasswordResult = SharedPrefsUser.getToken();
                            LoginByPasswordResult newLoginByPasswordResult = loginByPasswordResultRestResponseData.getResult();
                            // The new tokens are stored only if the response is for the same uid
                            // as the stored token. Otherwise nothing is saved and the callback
                            // gets a failure.
                            if (newLoginByPasswordResult != null && TextUtils.equals(oldLoginByPasswordResult.getUid(), newLoginByPasswordResult.getUid())) {
                                // Only the service and refresh tokens and their expiries are
                                // copied onto the stored result, so the uid and third-party tokens
                                // are kept; the country is copied only when the response has one.
                                oldLoginByPasswordResult.setServiceToken(newLoginByPasswordResult.getServiceToken());
                                oldLoginByPasswordResult.setServiceExpire(newLoginByPasswordResult.getServiceExpire());
                                oldLoginByPasswordResult.setRefreshToken(newLoginByPasswordResult.getRefreshToken());
                                oldLoginByPasswordResult.setRefreshExpire(newLoginByPasswordResult.getRefreshExpire());
                                if (newLoginByPasswordResult.getCountry() != null) {
                                    oldLoginByPasswordResult.setCountry(newLoginByPasswordResult.getCountry());
                                }
                                SharedPrefsUser.saveToken(oldLoginByPasswordResult);
                                // The flag is cleared only after saveToken, so a refresh started
                                // next reads the new refresh token.
                                synchronized (tokenLock) {
                                    setRefreshingToken(false);
                                }
                                if (callback != null) {
                                    callback.sendSuccessMessage(null);
                                }
                            } else {
                                synchronized (tokenLock) {
                                    setRefreshingToken(false);
                                }
                                if (callback != null) {
                                    callback.sendFailureMessage(new Error(
                                            loginByPasswordResultRestResponseData.getCode(),
                                            loginByPasswordResultRestResponseData.getMsg()));
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void clearAuth() {
                Logger.logError(tag, "UserService.unAuthorized mIsUnAuthorized=" + isUnAuthorized());
                boolean isUnAuthorized;
                synchronized (unAuthorizedLock) {
                    isUnAuthorized = isUnAuthorized();
                    if (!isUnAuthorized) {
                        setUnAuthorized(true);
                    }
                }
                // The logged value is the one captured before setting, so true here means another
                // call already handled the logout.
                Logger.logError(tag, "UserService.unAuthorized isUnAuthorized=" + isUnAuthorized);
                if (!isUnAuthorized) {
                    logout();
                }
            }
        });
    }

    /**
     * 是否已登录
     */
    public boolean isLoggedIn() {
        LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
        return !TextUtils.isEmpty(loginByPasswordResult.getServiceToken())
                && !TextUtils.isEmpty(loginByPasswordResult.getRefreshToken())
                && accountInfo != null;
    }

    /**
     * Tokens are saved before the account refresh, so the account request can already be
     * authenticated with the new service token.
     */
    public final void saveLoginResult(LoginByPasswordResult loginByPasswordResult, final AsyncCallback<Void, Error> callback) {
        SharedPrefsUser.saveToken(loginByPasswordResult);
        // The in-memory uid is updated at once; the other account fields follow when
        // refreshAccountInfo succeeds.
        if (accountInfo != null) {
            accountInfo.setUid(loginByPasswordResult.getUid());
        }
        refreshAccountInfo(new AsyncCallback<AccountInfo, Error>() {
            @Override
            public void onSuccess(AccountInfo data) {
                // Clearing unAuthorized is submitted to the thread pool, so it may finish after
                // the callback below has already reported success.
                ThreadPool.get().submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (unAuthorizedLock) {
                            setUnAuthorized(false);
                        }
                    }
                });

                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * An existing accountInfo keeps its uid; only a newly created one takes the uid from
     * newAccountInfo.
     */
    public final void updateAccountInfo(AccountInfo newAccountInfo, PersonProfile personProfile) {
        synchronized (instanceLock) {
            if (accountInfo == null) {
                accountInfo = new AccountInfo();
                accountInfo.setUid(newAccountInfo.getUid());
            }
            accountInfo.setName(newAccountInfo.getName());
            accountInfo.setSex(newAccountInfo.getSex());
            accountInfo.setPassword(newAccountInfo.isPassword());
            accountInfo.setPhone(newAccountInfo.getPhone());
            accountInfo.setEmail(newAccountInfo.getEmail());
            accountInfo.setIcon(newAccountInfo.getIcon());
            accountInfo.setMi(newAccountInfo.getMi());
            accountInfo.setWx(newAccountInfo.getWx());
            accountInfo.setQQ(newAccountInfo.getQQ());
            accountInfo.setFacebook(newAccountInfo.getFacebook());
            accountInfo.setGoogle(newAccountInfo.getGoogle());
            accountInfo.setEmailVerified(newAccountInfo.getEmailVerified());
            accountInfo.setPhoneVerified(newAccountInfo.getPhoneVerified());

            // A null profile leaves the current profile untouched rather than clearing it.
            if (personProfile != null) {
                accountInfo.setProfile(personProfile);
            }

            Logger.logInfo(tag, "UserProxy.updateAccountInfo:" + GSON.toJson(accountInfo));

            // The merged account is saved before the Mi check, so it is stored even when the token
            // update below runs.
            SharedPrefsUser.saveAccountInfo(accountInfo);
            if (!newAccountInfo.isBindThird(ThirdAccountType.MI)) {  //移除小米登录信息
                LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
                // Expiry 0 together with a null token makes isMiAccessTokenExpired return true and
                // getMiAccessToken return "" or refresh.
                loginByPasswordResult.getThirdTokens().getMi().setMiAccessExpire(0L);
                loginByPasswordResult.getThirdTokens().getMi().setMiAccessToken(null);
                loginByPasswordResult.getThirdTokens().getMi().setMiId(null);
                loginByPasswordResult.getThirdTokens().getMi().setNorlatixToken(null);
                loginByPasswordResult.getThirdTokens().getMi().setNorlatixExpire(0L);
                SharedPrefsUser.saveToken(loginByPasswordResult);
            }
        }
    }

    public static Object getTokenLock() {
        return tokenLock;
    }

    public static boolean isRefreshingToken() {
        return refreshingToken;
    }

    /**
     * Returns the value just assigned, not the previous one.
     */
    public static boolean setRefreshingToken(boolean refreshingToken) {
        UserProxy.refreshingToken = refreshingToken;
        return refreshingToken;
    }

    public static String getTag(UserProxy userProxy) {
        return userProxy.tag;
    }

    public static boolean isUnAuthorized() {
        return unAuthorized;
    }

    /**
     * Returns the value just assigned; callers must hold unAuthorizedLock, as the code here does.
     */
    public static boolean setUnAuthorized(boolean unAuthorized) {
        UserProxy.unAuthorized = unAuthorized;
        return unAuthorized;
    }

    public static Object getUnAuthorizedLock() {
        return unAuthorizedLock;
    }

    /**
     * A static forwarder used by the anonymous callbacks to reach saveLoginResult on the given
     * instance.
     */
    public static void applyLoginResult(
            UserProxy userProxy,
            LoginByPasswordResult loginByPasswordResult, AsyncCallback<Void, Error> callback) {
        userProxy.saveLoginResult(loginByPasswordResult, callback);
    }

    /**
     * A static forwarder to updateAccountInfo, used from refreshAccountInfo's nested callbacks.
     */
    public static void applyAccountInfo(UserProxy userProxy, AccountInfo newAccountInfo, PersonProfile personProfile) {
        userProxy.updateAccountInfo(newAccountInfo, personProfile);
    }

    /**
     * Reads the field directly, giving the same object as getAccountInfo.
     */
    public static AccountInfo getAccountInfoOf(UserProxy userProxy) {
        return userProxy.accountInfo;
    }
}
