/*
 * Receives the token generated for the Mi bind and sends it to the device for acknowledgement
 * through invokeMiTokenAck. The token is also stored in the new MiTokenAckCallback, where the
 * later miDid read, miDid application and server bind steps pick it up.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback after generating the token
 */
public class MiGenerateTokenCallback extends AsyncCallback<byte[], Error> {

    public final MiRegisterCallback registerCallback;

    public MiGenerateTokenCallback(MiRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    @Override
    public void onSuccess(byte[] token) {
        BindManager.invokeMiTokenAck(registerCallback.manager, registerCallback.device, token, new MiTokenAckCallback(this, token));
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager startBindMi startMiGenerateToken fail:" + error);

        // A generation failure ends the chain and goes to the root callback.
        AsyncCallback callback = registerCallback.callback;
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
