/*
 * First step of reading bind information from a device: once the DeviceInfo arrives, it starts a
 * credential read over the device's BLE manager with a DeviceCredentialCallback that holds this
 * object and the info. A failure of either read is logged and passed to callback, which is the
 * only outlet for the result.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback invoked after reading device information from device
 */
public class DeviceInfoCallback extends AsyncCallback<PBDevice.DeviceInfo, Error> {

    public final WearDevice device;
    /**
     * Receives either a RalvaliaDeviceBindInfo or the error from either of the two reads.
     */
    public final AsyncCallback callback;

    public DeviceInfoCallback(BindManager manager, WearDevice device, AsyncCallback callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onSuccess(PBDevice.DeviceInfo deviceInfo) {
        // The info is carried into the credential callback because the final result needs fields
        // from both reads.
        BleApi.getDevCredential(device.getBleManager(), new DeviceCredentialCallback(this, deviceInfo));
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager BleApi.getDeviceInfo fail " + error);

        AsyncCallback asyncCallback = this.callback;
        if (asyncCallback != null) {
            asyncCallback.sendFailureMessage(error);
        }
    }
}
