/*
 * Last step of the Mi bind chain: it turns the server's Boolean reply into success or failure for
 * the callback stored in the root MiRegisterCallback. A true reply reports success with a null
 * value. A false reply becomes a new Error, and a transport failure passes its error through
 * unchanged.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback invoked after binding the device to the mi wear server
 */
public class MiBindToServerCallback extends AsyncCallback<Boolean, Error> {

    public final MiApplyDidCallback applyDidCallback;

    public MiBindToServerCallback(MiApplyDidCallback applyDidCallback) {
        this.applyDidCallback = applyDidCallback;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        Logger.logInfo("groot-wear", "BindManager startBindMi startMiBindToServer onSuccess:" + aBoolean);

        // A false reply carries no error of its own, so a generic Error is built for it.
        if (aBoolean) {
            // The root callback is found by walking applyDidCallback, readDidCallback,
            // tokenAckCallback and generateTokenCallback back to MiRegisterCallback.
            AsyncCallback callback = applyDidCallback.readDidCallback.tokenAckCallback
                    .generateTokenCallback.registerCallback.callback;
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        } else {
            AsyncCallback callback = applyDidCallback.readDidCallback.tokenAckCallback
                    .generateTokenCallback.registerCallback.callback;
            if (callback != null) {
                callback.sendFailureMessage(new Error("startMiBindToServer error"));
            }
        }
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager startBindMi startMiBindToServer fail:" + error);

        AsyncCallback callback = applyDidCallback.readDidCallback.tokenAckCallback
                .generateTokenCallback.registerCallback.callback;
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
