/*
 * Handles the outcome of the BLE connection step of a bind and decides whether binding goes on. On
 * success it first asks BindManager whether the attempt identified by record is stale. If not, it
 * stores the device's did from the returned status. When the status says the device is not yet
 * bound on Ralvalia, it starts the bind acknowledgement with a StatusSyncCallback that carries
 * this object and the status onward. Every later callback in the bind chain reads manager, record,
 * device and listener from this object.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback notified after the BLE connection attempt
 */
public class ConnectCallback extends AsyncCallback<PBDevice.DeviceStatus, Error> {

    public final BindManager manager;
    public final BindManager.BindRecord record;
    public final WearDevice device;
    public final OnDeviceBindListener listener;

    public ConnectCallback(BindManager manager, BindManager.BindRecord record, WearDevice device, OnDeviceBindListener listener) {
        this.manager = manager;
        this.record = record;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onSuccess(PBDevice.DeviceStatus deviceStatus) {
        // The stale check comes first, so a cancelled attempt changes no device or binding state;
        // on true the handler returns without calling the listener.
        if (BindManager.invokeCancelIfStale(manager, record)) {
            Logger.logInfo("groot-wear", "BindManager.startBind connect onSuccess, but canceled");
            return;
        }

        if (deviceStatus == null) {
            return;
        }

        // The did must be set before binding goes on, because the later completion steps read it
        // back with device.getDid() when recording the bind.
        device.setDid(deviceStatus.getDid());

        boolean ralvaliaBindStatus = deviceStatus.getRalvaliaBindStatus();
        // Only a device not yet bound on Ralvalia goes on to bind.
        if (!ralvaliaBindStatus) {
            // Synchronize the DeviceStatus before binding
            BindManager.invokeStartBindAck(manager, true, device, deviceStatus, listener, new StatusSyncCallback(this, deviceStatus));
        } else {
            Logger.logInfo("groot-wear", "BindManager.startBind connect onSuccess, but already bind");
            // An already-bound device is disconnected and the binding flag cleared before the
            // listener receives error 45, so nothing of this attempt stays active when the
            // listener is told.
            device.disconnect(null);
            BindManager.invokeSetBindingState(manager, false, record);
            if (listener != null) {
                listener.onFailure(new Error(45, "device is bind already"));
            }
        }
    }

    @Override
    public void onFailure(Error error) {
        if (BindManager.invokeCancelIfStale(manager, record)) {
            Logger.logError("groot-wear", "BindManager startConnect onFailure, but canceled " + error);
            return;
        }

        Logger.logError("groot-wear", "BindManager startConnect onFailure:" + error.toString());
        BindManager bindManager = manager;
        // A connection failure resets the binding state to false; unlike the already-bound case,
        // the device is not disconnected here.
        BindManager.invokeSetBindingState(bindManager, false, record);

        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
