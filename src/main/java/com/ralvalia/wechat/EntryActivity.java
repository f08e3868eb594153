package com.ralvalia.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalia.groot.user.third.WeChatOauthClient;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback activity (the app's <package>.wxapi.WXEntryActivity extends it): hands the
 * intent WeChat starts it with to the SDK, passes the authorization response on to
 * WeChatOauthClient and closes.
 */
public class EntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatOauthClient.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatOauthClient.getInstance().getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatOauthClient.getInstance().onAuthorizeResponse(resp);
        finish();
    }
}
