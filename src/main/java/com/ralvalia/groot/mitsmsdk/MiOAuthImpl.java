/*
 * Supplies the TSM client's OAuth hook. getAccessToken() reads the access token and account id
 * from the app's UserService and returns them in a Bundle through a Future, while
 * invalidateAccessToken() asks the same service for a token again.
 */
package com.ralvalia.groot.mitsmsdk;

import android.content.Context;
import android.os.Bundle;

import com.miui.tsmclient.account.OAuthAccountManager;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class MiOAuthImpl implements OAuthAccountManager.IMiOAuth {

    private Context mContext;

    public MiOAuthImpl(Context context) {
        mContext = context;
    }

    @Override
    public Future<Bundle> getAccessToken(String clientId) {
        // Both values are fetched on the calling thread before submit; the pool task only wraps
        // them, so when no UserService exists the Bundle holds null under both keys.
        UserService userService = ModuleManager.getInstance().getUserService();
        String norlatixToken;
        String miUid;
        if (userService != null) {
            norlatixToken = userService.getAccessToken(true);
            miUid = userService.getAccountInfo().getMi();
        } else {
            norlatixToken = null;
            miUid = null;
        }
        return GlobalHandler.getGlobalThreadPool().submit(new Callable<Bundle>() {
            public Bundle call() {
                Bundle bundle = new Bundle();
                bundle.putString("accessToken", norlatixToken);
                bundle.putString("userId", miUid);
                return bundle;
            }
        });
    }

    @Override
    public void invalidateAccessToken(String clientId, String accessToken) {
        Logger.logInfo("groot-norlatix", "MiOAuthImpl.invalidateAccessToken clientId:" + clientId);
        UserService userService = ModuleManager.getInstance().getUserService();
        // The token returned here is discarded; only the call's effect inside UserService matters.
        if (userService != null) {
            userService.getAccessToken(true);
        }
    }

}
