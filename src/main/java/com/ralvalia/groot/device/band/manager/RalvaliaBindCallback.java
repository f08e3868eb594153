/*
 * Decides how a bind finishes once the device has been bound on the Ralvalia platform. After the
 * stale check against the ConnectCallback's record, it reads the Mi bind flag in the DeviceStatus
 * kept by StatusSyncCallback. If the flag is set, or the account is not bound to Mi, the bind
 * completes here; otherwise it starts the Mi bind with a MiBindCallback, which completes it later.
 * A Ralvalia bind failure clears the binding state, disconnects the device and reports the error
 * to the listener.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.model.entity.RalvaliaBindSuccessResult;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback invoked after binding the device to the ralvalia platform
 */
public class RalvaliaBindCallback extends AsyncCallback<RalvaliaBindSuccessResult, Error> {

    public final StatusSyncCallback statusCallback;
    /**
     * Firmware version from the synced status; it is used only to start the Mi bind.
     */
    public final String fwVer;

    public RalvaliaBindCallback(StatusSyncCallback statusCallback, String fwVer) {
        this.statusCallback = statusCallback;
        this.fwVer = fwVer;
    }

    @Override
    public void onSuccess(RalvaliaBindSuccessResult result) {
        final ConnectCallback connectCallback = statusCallback.connectCallback;
        if (BindManager.invokeCancelIfStale(connectCallback.manager, connectCallback.record)) {
            Logger.logInfo("groot-wear", "BindManager startBindRalvalia onSuccess, but canceled");
            return;
        }

        // status is the DeviceStatus that ConnectCallback received, passed on unchanged by
        // StatusSyncCallback.
        Logger.logInfo("groot-wear", "BindManager.startBindRalvalia onSuccess miBindStatus:" + statusCallback.status.getMiBindStatus());
        if (statusCallback.status.getMiBindStatus()) {
            // The device is already bound on the mi wear platform, so the bind is treated as successful
            BindManager bindManager = connectCallback.manager;
            WearDevice device = connectCallback.device;
            // true is passed here, the same value MiBindCallback passes when the Mi step succeeds.
            BindManager.invokeProcessAllBindSuccess(bindManager, device, device.getDid(), result.ralvaliaModel, true);

            OnDeviceBindListener listener = connectCallback.listener;
            if (listener != null) {
                listener.onSuccess();
            }

            BindManager.invokeSetBindingState(bindManager, false, connectCallback.record);
        } else {
            // The device is not bound on the mi wear platform yet.
            // If the account is bound to Mi, the Mi binding continues,
            // otherwise the bind process ends here.
            UserService userService = ModuleManager.getInstance().getUserService();
            // A missing UserService counts as an account not bound to Mi, so the bind still
            // completes instead of failing.
            boolean isAccountBindMi = (userService != null) && userService.isAccountBound();
            Logger.logInfo("groot-wear", "BindManager.startBindRalvalia onSuccess isAccountBindMi:" + isAccountBindMi);

            if (isAccountBindMi) {
                BindManager bindManager = connectCallback.manager;
                WearDevice device = connectCallback.device;
                // Completion moves to MiBindCallback, so this branch neither calls the listener
                // nor clears the binding state; the result is handed on for its ralvaliaModel.
                bindManager.startBindMi(device, device.getMac(), device.getMiPid(), fwVer, new MiBindCallback(this, result));
            } else {
                // The device is not bound on the mi wear platform and the account is not bound to Mi.
                Logger.logInfo("groot-wear", "BindManager startBindRalvalia onSuccess DeviceStatus.MiBindStatus(false) Account.MiUid(null)");
                BindManager bindManager = connectCallback.manager;
                WearDevice device = connectCallback.device;
                // false is passed, as on MiBindCallback's failure path, because no Mi binding was
                // made.
                BindManager.invokeProcessAllBindSuccess(bindManager, device, device.getDid(), result.ralvaliaModel, false);

                OnDeviceBindListener listener = connectCallback.listener;
                if (listener != null) {
                    listener.onSuccess();
                }

                BindManager.invokeSetBindingState(bindManager, false, connectCallback.record);
            }
        }
    }

    @Override
    public void onFailure(Error error) {
        final ConnectCallback connectCallback = statusCallback.connectCallback;
        if (BindManager.invokeCancelIfStale(connectCallback.manager, connectCallback.record)) {
            Logger.logInfo("groot-wear", "BindManager startBindRalvalia onFailure, but canceled " + error);
            return;
        }

        Logger.logInfo("groot-wear", "BindManager startBindRalvalia onFailure " + error);
        BindManager bindManager = connectCallback.manager;
        // Unlike the success paths, a Ralvalia failure also disconnects the device, matching
        // StatusSyncCallback's failure path.
        BindManager.invokeSetBindingState(bindManager, false, connectCallback.record);
        connectCallback.device.disconnect(null);

        OnDeviceBindListener listener = connectCallback.listener;
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
