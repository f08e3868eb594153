/*
 * Second half of reading a device's bind information: it combines the did and model from the
 * earlier DeviceInfo read with the sn, nonce, sign and sign_ver from this credential read into one
 * RalvaliaDeviceBindInfo. The result, or any error, goes to the callback held by the
 * DeviceInfoCallback that started the read, so both reads report through that single callback.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Callback invoked after reading device credential from device
 */
public class DeviceCredentialCallback extends AsyncCallback<PBDevice.DeviceCredential, Error> {

    public final DeviceInfoCallback infoCallback;
    public final PBDevice.DeviceInfo info;

    public DeviceCredentialCallback(DeviceInfoCallback infoCallback, PBDevice.DeviceInfo info) {
        this.infoCallback = infoCallback;
        this.info = info;
    }

    @Override
    public void onSuccess(PBDevice.DeviceCredential credential) {
        RalvaliaDeviceBindInfo result = new RalvaliaDeviceBindInfo();
        result.did = info.getDid();
        result.model = info.getModel();

        result.sn = credential.getSn();
        result.nonce = credential.getNonce();
        // The raw signature bytes are Base64-encoded before being stored in the bind info.
        result.sign = Base64Coder.encode(credential.getSign().toByteArray());
        result.sign_ver = credential.getSignVer();

        AsyncCallback callback = infoCallback.callback;
        if (callback != null) {
            callback.sendSuccessMessage(result);
        }
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager BleApi.getDevCredential fail " + error);

        // A failed credential read ends the request, and the DeviceInfo already read is dropped.
        AsyncCallback callback = infoCallback.callback;
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
