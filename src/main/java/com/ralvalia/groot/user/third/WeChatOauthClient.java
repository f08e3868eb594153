/*
 * Holds the WeChat SDK API object and turns an authorization response into a WXAuthorizeResult for
 * a single waiting callback. When the shared instance is first created, it builds the API and
 * registers it with the application and the WeChat app ID. startAuthorize stores the caller's
 * callback and sends an auth request, and the response later handed to onAuthorizeResponse is
 * reported to that stored callback. A second startAuthorize before the response arrives replaces
 * the callback, so only the latest caller is told.
 */
package com.ralvalia.groot.user.third;

import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.model.entity.WXAuthorizeResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信SDK授权
 */
public class WeChatOauthClient {

    public final String tag = getClass().getSimpleName();

    /**
     * Static, set by the constructor and shared; getApi and startAuthorize depend on the
     * constructor having run.
     */
    public static IWXAPI api;

    public static final Object LOCK = new Object();

    public static WeChatOauthClient instance;

    /**
     * Overwritten by each startAuthorize and never cleared, so any later response goes to the most
     * recent caller.
     */
    public AsyncCallback<WXAuthorizeResult,Error> callback;

    public static WeChatOauthClient getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new WeChatOauthClient();
                }
            }
        }
        return instance;
    }

    public WeChatOauthClient() {
        api = WXAPIFactory.createWXAPI(AppRuntime.application,AppRuntime.weChatAppId,true);
        api.registerApp(AppRuntime.weChatAppId);
    }

    public IWXAPI getApi() {
        return api;
    }

    public boolean isWxAppInstalled(){
        return getApi().isWXAppInstalled();
    }

    public void onAuthorizeResponse(BaseResp resp){
        // Success needs both an OK error code and an auth response type; an OK response of any
        // other type is reported as a failure with code -1.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            WXAuthorizeResult result = new WXAuthorizeResult();
            result.errorCode = authResp.errCode;
            result.state = authResp.state;
            result.authCode = authResp.code;
            Logger.logInfo(tag,"WeChatOauthClient.onAuthorizeResponse success resp.errCode:" + authResp.errCode + " resp.stat:" + authResp.state);
            if (callback != null) {
                callback.sendSuccessMessage(result);
            }
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1,"wx authorize fail"));
            }
            Logger.logInfo(tag,"WeChatOauthClient.onAuthorizeResponse fail resp.errCode:" + resp.errCode);
        }
    }

    /**
     * 请求微信授权（拉起微信授权界面）
     */
    public void startAuthorize(AsyncCallback<WXAuthorizeResult,Error> callback) {
        Logger.logInfo(tag, "WeChatOauthClient.startAuthorize");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is "groot_" followed by the current time in milliseconds, for example
        // "groot_12345"; the response's state is copied into the result so a caller can compare it
        // with what was sent.
        req.state = "groot_" + System.currentTimeMillis();
        this.callback = callback;
        api.sendReq(req);
    }
}
