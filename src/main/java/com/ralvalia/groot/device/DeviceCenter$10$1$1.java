/*
 * Final step of a device bind. When the product detail fetch that bind success starts has
 * finished, it tells the caller's bind listener about success and broadcasts the BIND state
 * through the DeviceCenter reached along the outer listener chain. Both outcomes end the same way,
 * so a failed detail fetch is only logged.
 */
package com.ralvalia.groot.device;

import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class DeviceCenter$10$1$1 extends AsyncCallback<Void, Error> {
    /**
     * Outer bind listener; its this$1 leads to the Runnable that holds the caller's listener and
     * the DeviceCenter.
     */
    public final DeviceCenter$10$1 this$2;

    public DeviceCenter$10$1$1(DeviceCenter$10$1 outer) {
        this.this$2 = outer;
    }

    @Override
    public void onSuccess(Void unused) {
        Logger.logInfo("groot-device-center", "bindingDevice.bind fetchProductDetail onSuccess");
        if (this.this$2.this$1.val$listener != null) {
            this.this$2.this$1.val$listener.onSuccess();
        }
        this.this$2.this$1.this$0.sendDeviceStatus(Device.State.BIND);
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-device-center", "bindingDevice.bind fetchProductDetail onFailure:" + error);
        // binding itself already succeeded, so the listener is still told about success
        if (this.this$2.this$1.val$listener != null) {
            this.this$2.this$1.val$listener.onSuccess();
        }
        this.this$2.this$1.this$0.sendDeviceStatus(Device.State.BIND);
    }
}
