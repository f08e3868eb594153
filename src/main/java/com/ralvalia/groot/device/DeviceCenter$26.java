/*
 * First stage of a repair check. It receives the names of files reported lost for a device and
 * asks DeviceModuleApi for a repair file for them, and DeviceCenter$26$1 handles the reply. If
 * listing the lost file names fails, the error goes straight to the caller's callback, if there is
 * one, and no request is made.
 */
package com.ralvalia.groot.device;

import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class DeviceCenter$26 extends AsyncCallback<String, Error> {
    public final AsyncCallback val$callback;
    public final Device val$device;

    public DeviceCenter$26(DeviceCenter deviceCenter, Device device, AsyncCallback asyncCallback) {
        this.val$device = device;
        this.val$callback = asyncCallback;
    }

    @Override
    public void onSuccess(String str) {
        Logger.logInfo("groot-device-center", "DeviceCenter.checkRepair getRepairResDeviceLostFileNames:" + str);
        DeviceModuleApi.getResRepairFile(this.val$device.getDid(), this.val$device.getPid(), str, new DeviceCenter$26$1(this));
    }

    @Override
    public void onFailure(Error error) {
        if (this.val$callback != null) {
            this.val$callback.sendFailureMessage(error);
        }
    }
}
