/*
 * Root of the Mi bind chain: it keeps the manager, device, mac, miPid, firmware version and final
 * callback that every later step reaches back to. Once session registration succeeds, it starts
 * token generation with a MiGenerateTokenCallback linked to this object. A registration failure
 * goes straight to the callback.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Mi session registration callback
 */
public class MiRegisterCallback extends AsyncCallback<Void, Error> {

    public final BindManager manager;
    public final WearDevice device;
    public final String mac;
    public final int miPid;
    public final String fwVer;
    /**
     * Final outlet of the chain: it receives success from MiBindToServerCallback or the first
     * error from any step; when it is null, every step skips reporting.
     */
    public final AsyncCallback callback;

    public MiRegisterCallback(BindManager manager, WearDevice device, String mac, int miPid, String fwVer,
                       AsyncCallback callback) {
        this.manager = manager;
        this.device = device;
        this.mac = mac;
        this.miPid = miPid;
        this.fwVer = fwVer;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // call startMiGenerateToken
        BindManager.invokeMiGenerateToken(manager, device, mac, miPid, fwVer, new MiGenerateTokenCallback(this));
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager startBindMi startMiRegisterSession fail:" + error);

        AsyncCallback callback = this.callback;
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
