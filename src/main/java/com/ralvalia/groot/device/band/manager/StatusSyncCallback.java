package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback notified after DeviceStatus is synchronized to device
 */
public class StatusSyncCallback extends AsyncCallback<Void, Error> {

    public final ConnectCallback connectCallback;
    /**
     * The status reported at connect time; its firmware version and Mi bind status are read by the
     * later stages.
     */
    public final PBDevice.DeviceStatus status;

    public StatusSyncCallback(ConnectCallback connectCallback, PBDevice.DeviceStatus status) {
        this.connectCallback = connectCallback;
        this.status = status;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // The same firmware version goes to the Ralvalia bind and, through RalvaliaBindCallback, to the
        // Mi bind.
        String fwVer = status.getFwVer();
        ConnectCallback connectCallback = this.connectCallback;
        // No stale check here; the record is passed on and RalvaliaBindCallback checks it on both
        // outcomes.
        BindManager.invokeStartBindRalvalia(connectCallback.manager, connectCallback.record, connectCallback.device, fwVer, new RalvaliaBindCallback(this, fwVer));
    }

    @Override
    public void onFailure(Error error) {
        final ConnectCallback connectCallback = this.connectCallback;
        if (BindManager.invokeCancelIfStale(connectCallback.manager, connectCallback.record)) {
            Logger.logInfo("groot-wear", "BindManager SyncPolicy.startSync onFailure, but canceled " + error);
            return;
        }

        Logger.logInfo("groot-wear", "BindManager SyncPolicy.startSync onFailure " + error.toString());
        BindManager bindManager = connectCallback.manager;
        // The binding state is cleared and the device disconnected before the listener is told.
        BindManager.invokeSetBindingState(bindManager, false, connectCallback.record);
        connectCallback.device.disconnect(null);

        OnDeviceBindListener listener = connectCallback.listener;
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
