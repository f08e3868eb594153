/*
 * Ends a bind after the Mi wear platform step, whether that step worked or not. Both outcomes
 * first check the attempt against the record held by the ConnectCallback, reached through
 * RalvaliaBindCallback and StatusSyncCallback; if the attempt is stale nothing else happens.
 * Otherwise the device is recorded as bound with the Ralvalia model from the earlier bind, the
 * listener hears success and the binding state is reset. The only difference between the two paths
 * is the last flag given to invokeProcessAllBindSuccess: true on success, false on failure.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.model.entity.RalvaliaBindSuccessResult;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback invoked after binding the device to the mi wear platform
 */
public class MiBindCallback extends AsyncCallback<Void, Error> {

    public final RalvaliaBindCallback ralvaliaCallback;
    /**
     * Result of the Ralvalia bind that led to this step; only its ralvaliaModel is used.
     */
    public final RalvaliaBindSuccessResult result;

    public MiBindCallback(RalvaliaBindCallback ralvaliaCallback, RalvaliaBindSuccessResult result) {
        this.ralvaliaCallback = ralvaliaCallback;
        this.result = result;
    }

    @Override
    public void onSuccess(Void aVoid) {
        final ConnectCallback connectCallback = ralvaliaCallback.statusCallback.connectCallback;
        if (BindManager.invokeCancelIfStale(connectCallback.manager, connectCallback.record)) {
            Logger.logInfo("groot-wear", "BindManager startBindMi onSuccess, but canceled");
            return;
        }

        BindManager bindManager = connectCallback.manager;
        WearDevice device = connectCallback.device;
        // The last argument is true here, while the failure path below passes false for the same
        // call.
        BindManager.invokeProcessAllBindSuccess(bindManager, device, device.getDid(), result.ralvaliaModel, true);

        OnDeviceBindListener listener = connectCallback.listener;
        if (listener != null) {
            listener.onSuccess();
        }

        // The binding state is cleared after the listener runs, the reverse of the order used by
        // ConnectCallback's failure paths.
        BindManager.invokeSetBindingState(bindManager, false, connectCallback.record);
    }

    @Override
    public void onFailure(Error error) {
        final ConnectCallback connectCallback = ralvaliaCallback.statusCallback.connectCallback;
        if (BindManager.invokeCancelIfStale(connectCallback.manager, connectCallback.record)) {
            Logger.logError("groot-wear", "BindManager startBindMi onFailure, but canceled " + error);
            return;
        }

        Logger.logError("groot-wear", "BindManager startBindMi onFailure " + error);
        BindManager bindManager = connectCallback.manager;
        WearDevice device = connectCallback.device;

        // The Ralvalia binding has succeeded; it is recorded without the Mi binding.
        BindManager.invokeProcessAllBindSuccess(bindManager, device, device.getDid(), result.ralvaliaModel, false);

        // The listener is notified of success even though the Mi binding failed
        OnDeviceBindListener listener = connectCallback.listener;
        if (listener != null) {
            listener.onSuccess();
        }

        BindManager.invokeSetBindingState(bindManager, false, connectCallback.record);
    }
}
