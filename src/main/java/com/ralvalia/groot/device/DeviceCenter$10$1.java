/*
 * Bind listener handed to bindingDevice.bind. It forwards connect, confirm and failure events to
 * the caller's listener, if there is one. On success it records the newly bound device in
 * DeviceCenter state and storage, then starts a refresh and the follow-up fetches. Success reaches
 * the caller only later, from the product detail callback, not here. When the device asks for
 * server binding, onBindServer takes the signed bind path if bind info is present and the
 * third-party path if not.
 */
package com.ralvalia.groot.device;

import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.log.Logger;

public class DeviceCenter$10$1 implements OnDeviceBindListener {
    public final DeviceCenter$10 this$1;

    public DeviceCenter$10$1(DeviceCenter$10 outer) {
        this.this$1 = outer;
    }

    @Override
    public void onSuccess() {
        Logger.logInfo("groot-device-center", "bindingDevice.bind onSuccess");
        // The bound device becomes the current one. The in-memory state (current did, list, did
        // map) is updated first so that the copies saved below match it.
        this.this$1.this$0.currentDid = (this.this$1.this$0.bindingDevice.getDid());
        this.this$1.this$0.deviceList.add(this.this$1.this$0.bindingDevice);
        this.this$1.this$0.deviceMap.put(this.this$1.this$0.bindingDevice.getDid(), this.this$1.this$0.bindingDevice);
        SharedPrefsDevice.setDeviceList(this.this$1.this$0.deviceList);
        SharedPrefsDevice.setCurrentDid(this.this$1.this$0.bindingDevice.getDid());
        this.this$1.this$0.refreshRalvaliaDeviceList(null);
        this.this$1.this$0.fetchDeviceCertificationInfoFor(this.this$1.this$0.bindingDevice.getPid());
        // The caller's listener gets onSuccess only when this fetch finishes, whether the fetch
        // succeeds or fails.
        this.this$1.this$0.fetchProductDetail(this.this$1.val$device.getPid(), new DeviceCenter$10$1$1(this));
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-device-center", "bindingDevice.bind onFailure:" + error);
        if (this.this$1.val$listener != null) {
            this.this$1.val$listener.onFailure(error);
        }
    }

    @Override
    public void onConnect() {
        Logger.logInfo("groot-device-center", "bindingDevice.bind onConnect");
        if (this.this$1.val$listener != null) {
            this.this$1.val$listener.onConnect();
        }
    }

    @Override
    public void onConfirm() {
        Logger.logInfo("groot-device-center", "bindingDevice.bind onConfirm");
        if (this.this$1.val$listener != null) {
            this.this$1.val$listener.onConfirm();
        }
    }

    @Override
    public void onBindServer(BindInfo info, AsyncCallback<Void, ServerError> asyncCallback) {
        Logger.logInfo("groot-device-center", "bindingDevice.bind onBindServer:" + info);
        if (info != null) {
            this.this$1.this$0.startRalvaliaServerBind(info.getDid(), info.getMac(), info.getPid(), info.getModel(), info.getSn(), info.getNonce(), info.getSign(), info.getSignVersion(), info.getToken(), asyncCallback);
            return;
        }
        // With no bind info, binding goes through bindDeviceThird using the binding device's did;
        // both paths get the same server callback.
        this.this$1.this$0.bindDeviceThird(this.this$1.this$0.bindingDevice.getDid(), asyncCallback);
    }
}
