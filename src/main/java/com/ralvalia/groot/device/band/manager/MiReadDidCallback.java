/*
 * Takes the miDid read from the device and applies it at the server through invokeMiApplyMiDid,
 * together with the device, its mac and the token from the acknowledgement step. The reply goes to
 * a MiApplyDidCallback linked back to this object.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback after reading miDid from device
 */
public class MiReadDidCallback extends AsyncCallback<String, Error> {

    public final MiTokenAckCallback tokenAckCallback;

    public MiReadDidCallback(MiTokenAckCallback tokenAckCallback) {
        this.tokenAckCallback = tokenAckCallback;
    }

    @Override
    public void onSuccess(String miDid) {
        MiGenerateTokenCallback generateTokenCallback = tokenAckCallback.generateTokenCallback;
        MiRegisterCallback registerCallback = generateTokenCallback.registerCallback;

        // The mac comes from the root MiRegisterCallback and the token from MiTokenAckCallback, so
        // this step depends on both being set earlier in the chain; the string literal is passed
        // unchanged.
        BindManager.invokeMiApplyMiDid(registerCallback.manager,
                registerCallback.device,
                miDid,
                registerCallback.mac,
                "ralvalia.bracelet.sake",
                tokenAckCallback.token,
                new MiApplyDidCallback(this));
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager startBindMi startMiReadMiDidFromDevice fail:" + error);

        // A failed miDid read ends the chain, and the error goes to the root callback.
        AsyncCallback callback = tokenAckCallback.generateTokenCallback.registerCallback.callback;
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
