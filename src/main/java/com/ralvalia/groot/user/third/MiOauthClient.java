/*
 * Drives Xiaomi OAuth for three flows: login, account binding and token re-authorization. Each
 * flow starts the authorization-code request from the activity with the same app ID, redirect and
 * scope, then reads the future's result on a background thread and turns it into a call on the
 * caller's AsyncCallback. A result flagged with an error, or any exception while reading it,
 * becomes a failure message. A received code goes to the user layer to log in, to bind through
 * UserApi and store the returned Xiaomi tokens, or to refresh the Xiaomi access token. Callers
 * reach the flows through the lazily created shared instance.
 */
package com.ralvalia.groot.user.third;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.text.TextUtils;

import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.UserProxy;
import com.ralvalia.groot.user.config.Constants;
import com.ralvalia.groot.user.model.SharedPrefsUser;
import com.ralvalia.groot.user.model.api.UserApi;
import com.ralvalia.groot.user.model.entity.BindMiResult;
import com.ralvalia.groot.user.model.entity.LoginByPasswordResult;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

/**
 * 小米登录
 */
public class MiOauthClient {
    /**
     * Created on the first call to getInstance; the class keeps no other state, so the shared
     * object only gives access to the three flows.
     */
    public static MiOauthClient instance;
    public static final Object LOCK = new Object();
    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test under LOCK stops two first callers from each building one.
     */
    public static MiOauthClient getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MiOauthClient();
                }
            }
        }
        return instance;
    }
    /**
     * 开始小米授权
     */
    public void startAuthorize(Activity activity, AsyncCallback<LoginByPasswordResult, Error> callback) {
        Logger.logInfo("groot-user-ui", "MiOauthClient.startAuthorize");
        // The authorization UI is started here on the calling thread, and the returned future is
        // read only inside the runnable below, so the caller does not wait for the user.
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(Long.parseLong("0"))
                .setRedirectUrl("https://api.vendor.example/third/mi_sts")
                .setScope(Constants.ports)
                .startGetOAuthCode(activity);
        // Login reads the result on the global thread pool, while the bind and re-authorize flows
        // post to the worker handler.
        GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    XiaomiOAuthResults results = future.getResult();
                    // An error result carries a code and a message from the SDK; only the code
                    // goes into the Error passed to the caller, and the message is just logged.
                    if (results.hasError()) {
                        Logger.logError("groot-user-ui", "MiOauthClient.startAuthorize errorCode:" + results.getErrorCode() + " errorMessage:" + results.getErrorMessage());
                        if (callback != null) {
                            callback.sendFailureMessage(new Error("MiOauthClient.startAuthorize error:" + results.getErrorCode()));
                        }
                    } else {
                        String code = results.getCode();
                        Logger.logInfo("groot-user-ui", "MiOauthClient.startAuthorize XiaomiOAuthResults authCode received");
                        // The code is sent with the MI account type value; both outcomes are
                        // posted to the UI handler so the caller's callback runs there.
                        UserProxy.getInstance().loginByThirdParty(code, ThirdAccountType.MI.getVal(), new AsyncCallback<LoginByPasswordResult, Error>() {
                            @Override
                            public void onSuccess(LoginByPasswordResult loginBody) {
                                Logger.logInfo("groot-user-ui", "MiOauthClient.startAuthorize LoginApi.loginByMi onSuccess");
                                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.sendSuccessMessage(loginBody);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError("groot-user-ui", "MiOauthClient.startAuthorize LoginApi.loginByMi onFailure:" + error);
                                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.sendFailureMessage(error);
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    // Every exception here, OperationCanceledException included, ends in the same
                    // generic Error, whereas bind and re-authorize report a cancel with its own
                    // code.
                    Logger.logError("groot-user-ui", "MiOauthClient.startAuthorize Exception:" + e.toString());
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("MiOauthClient.startAuthorize error"));
                    }
                }
            }
        });
    }
    /**
     * 开始小米绑定
     */
    public void startBind(Activity activity, AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-user-ui", "MiOauthClient.startBind");
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(Long.parseLong("0"))
                .setRedirectUrl("https://api.vendor.example/third/mi_sts")
                .setScope(Constants.ports)
                .startGetOAuthCode(activity);
        // The result is read on the global worker handler, and the callbacks below are called from
        // whatever thread delivers them, with no post to the UI handler.
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    XiaomiOAuthResults results = future.getResult();
                    if (results.hasError()) {
                        Logger.logError("groot-user-ui", "MiOauthClient.startBind errorCode:" + results.getErrorCode() + " errorMessage:" + results.getErrorMessage());
                        if (callback != null) {
                            callback.sendFailureMessage(new Error("MiOauthClient.startBind error:" + results.getErrorCode()));
                        }
                    } else {
                        String code = results.getCode();
                        Logger.logInfo("groot-user-ui", "MiOauthClient.startBind XiaomiOAuthResults authCode received");
                        UserApi.bindMi(code, new AsyncCallback<RestResult<BindMiResult>, Error>() {
                            @Override
                            public void onFailure(Error error) {
                                Logger.logError("groot-user-ui", "MiOauthClient.startBind AccountApi.bindMi onFailure:" + error);
                                if (callback != null) {
                                    callback.sendFailureMessage(error);
                                }
                            }

                            @Override
                            public void onSuccess(RestResult<BindMiResult> bindMiResultRestResult) {
                                Logger.logInfo("groot-user-ui", "MiOauthClient.startBind AccountApi.bindMi onSuccess code:" + bindMiResultRestResult.getCode());
                                // A result code of 0 means the bind succeeded; any other code, for
                                // example 5, is returned as Error(5, "mi bind error") and nothing
                                // is saved.
                                if (bindMiResultRestResult.getCode() == 0) {
                                    // The saved login result is read, its Xiaomi UID, access token
                                    // and expiry are replaced with the bound values, and it is
                                    // written back so later reads see the binding; this needs a
                                    // saved login whose third-party token entries already exist.
                                    LoginByPasswordResult loginByPasswordResult = SharedPrefsUser.getToken();
                                    loginByPasswordResult.getThirdTokens().getMi().setMiId(bindMiResultRestResult.getResult().getMiUid());
                                    loginByPasswordResult.getThirdTokens().getMi().setMiAccessToken(bindMiResultRestResult.getResult().getMiAccessToken());
                                    loginByPasswordResult.getThirdTokens().getMi().setMiAccessExpire(bindMiResultRestResult.getResult().getMiAccessExpire());
                                    SharedPrefsUser.saveToken(loginByPasswordResult);
                                    if (callback != null) {
                                        // Binding has no payload, so success is reported with
                                        // null.
                                        callback.sendSuccessMessage(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.sendFailureMessage(new Error(bindMiResultRestResult.getCode(), "mi bind error"));
                                    }
                                }
                            }
                        });
                    }
                }catch (OperationCanceledException e) {
                    //这个异常表示用户取消授权
                    Logger.logError("groot-user-ui", "MiOauthClient.startBind XiaomiOAuthFuture.getResult fail " + e);
                    if (callback != null) {
                        // -100 marks a user cancel so callers can tell it apart from other
                        // failures, which use -1 with the exception text.
                        callback.sendFailureMessage(new Error(-100, "MiOauthClient user cancel"));
                    }
                } catch (Exception e) {
                    Logger.logError("groot-user-ui", "MiOauthClient.startBind XiaomiOAuthFuture.getResult fail " + e);
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(-1, "MiOauthClient XiaomiOAuthFuture.getResult fail " + e));
                    }
                }
            }
        });
    }
    /**
     * 开始小米重新授权
     */
    public void startReauthorize(Activity activity, AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-user-ui", "MiOauthClient.startReauthorize");
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                .setAppId(Long.parseLong("0"))
                .setRedirectUrl("https://api.vendor.example/third/mi_sts")
                .setScope(Constants.ports)
                .startGetOAuthCode(activity);
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    XiaomiOAuthResults results = future.getResult();
                    if (results.hasError()) {
                        Logger.logError("groot-user-ui", "MiOauthClient.startReauthorize errorCode:" + results.getErrorCode() + " errorMessage:" + results.getErrorMessage());
                        if (callback != null) {
                            callback.sendFailureMessage(new Error("MiOauthClient.startReauthorize error:" + results.getErrorCode()));
                        }
                    } else {
                        String code = results.getCode();
                        Logger.logInfo("groot-user-ui", "MiOauthClient.startReauthorize XiaomiOAuthResults authCode received");
                        // Only the authorization code is passed; the refreshed token comes back as
                        // the string s.
                        UserProxy.getInstance().refreshMiAccessToken(code, new AsyncCallback<String, Error>() {
                            @Override
                            public void onSuccess(String s) {
                                Logger.logInfo("groot-user-ui", "MiOauthClient.startReauthorize AccountApi.refreshAccessToken onSuccess");
                                // A null or empty string counts as failure even though the refresh
                                // call itself succeeded.
                                if (!TextUtils.isEmpty(s)) {
                                    if (callback != null) {
                                        callback.sendSuccessMessage(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.sendFailureMessage(new Error("refresh Mi AccessToken error"));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError("groot-user-ui", "MiOauthClient.startReauthorize AccountApi.refreshAccessToken onFailure:" + error);
                                if (callback != null) {
                                    callback.sendFailureMessage(error);
                                }
                            }
                        });
                    }
                }catch (OperationCanceledException e) {
                    //这个异常表示用户取消授权
                    Logger.logError("groot-user-ui", "MiOauthClient.startReauthorize XiaomiOAuthFuture.getResult fail " + e);
                    if (callback != null) {
                        // Uses the same -100 cancel code as startBind, so callers can handle both
                        // flows alike.
                        callback.sendFailureMessage(new Error(-100, "MiOauthClient user cancel"));
                    }
                } catch (Exception e) {
                    Logger.logError("groot-user-ui", "MiOauthClient.startReauthorize XiaomiOAuthFuture.getResult fail " + e);
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(-1, "MiOauthClient XiaomiOAuthFuture.getResult fail " + e));
                    }
                }
            }
        });
    }
}
