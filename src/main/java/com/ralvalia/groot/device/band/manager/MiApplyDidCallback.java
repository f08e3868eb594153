/*
 * Handles the server's reply to the miDid application in the Mi bind chain. The returned server
 * token is sent to invokeMiBindToServer together with the token generated earlier and kept in
 * MiTokenAckCallback. Errors go to the callback of the MiRegisterCallback at the root of the
 * chain.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback after applying the miDid at the server
 */
public class MiApplyDidCallback extends AsyncCallback<String, Error> {

    public final MiReadDidCallback readDidCallback;

    public MiApplyDidCallback(MiReadDidCallback readDidCallback) {
        this.readDidCallback = readDidCallback;
    }

    @Override
    public void onSuccess(String serverToken) {
        MiTokenAckCallback tokenAckCallback = readDidCallback.tokenAckCallback;

        // The manager is reached by walking back through the chain to MiRegisterCallback, the only
        // link in the Mi chain that stores it.
        MiGenerateTokenCallback generateTokenCallback = tokenAckCallback.generateTokenCallback;
        MiRegisterCallback registerCallback = generateTokenCallback.registerCallback;

        // tokenAckCallback.token is the same byte array that the generate-token step produced; the
        // string literal is passed unchanged.
        BindManager.invokeMiBindToServer(registerCallback.manager,
                serverToken, "000000", tokenAckCallback.token, new MiBindToServerCallback(this));
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager startBindMi startMiApplyMiDidToServer fail:" + error);

        AsyncCallback callback = readDidCallback.tokenAckCallback.generateTokenCallback.registerCallback.callback;
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
