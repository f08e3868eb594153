/*
 * Runs after the device acknowledges the generated token: it reads the miDid from the device with
 * the same token, passing a MiReadDidCallback linked to this object. It holds the token so that
 * later steps can reuse it without generating a new one.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback after the token ack step
 */
public class MiTokenAckCallback extends AsyncCallback<Void, Error> {

    public final MiGenerateTokenCallback generateTokenCallback;
    /**
     * The same array the generate step received; MiReadDidCallback and MiApplyDidCallback read it
     * from here.
     */
    public final byte[] token;

    public MiTokenAckCallback(MiGenerateTokenCallback generateTokenCallback, byte[] token) {
        this.generateTokenCallback = generateTokenCallback;
        this.token = token;
    }

    @Override
    public void onSuccess(Void aVoid) {
        MiRegisterCallback registerCallback = generateTokenCallback.registerCallback;
        BindManager.invokeMiReadMiDid(registerCallback.manager, registerCallback.device, token, new MiReadDidCallback(this));
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager startBindMi startMiTokenAck fail:" + error);

        AsyncCallback callback = generateTokenCallback.registerCallback.callback;
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
