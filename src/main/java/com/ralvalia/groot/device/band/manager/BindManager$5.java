/*
 * Receives the result of the first write of the register session start value to the control
 * characteristic. On success it subscribes to token notifications with a BindManager$5$1 handler.
 * On failure it writes the same value once more and passes the outcome to BindManager$5$2, which
 * reads the device and callback back through this object.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.ble.stack.crypto.BleByteUtils;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$5 extends AsyncCallback<WriteResult, com.ralvalia.groot.lib.common.error.Error> {
    public final WearDevice val$device;
    public final AsyncCallback val$callback;

    /**
     * The BindManager argument is not stored; only the device and callback are kept for the nested
     * callbacks.
     */
    public BindManager$5(BindManager manager, WearDevice device, AsyncCallback callback) {
        super();
        this.val$device = device;
        this.val$callback = callback;
    }

    @Override
    public void onSuccess(WriteResult result) {
        Logger.logInfo("groot-wear", "BindManager notify CHARACTER_MI_TOKEN");
        val$device.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new BindManager$5$1(this));
    }

    @Override
    public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
        // This first failure is only logged; the caller's callback hears nothing unless the retry
        // below fails too.
        Logger.logError("groot-wear", "BindManager.startRalvaliaRegisterSession writeCharacter RALVALIA_REGISTER_SESSION_START fail " + error);
        // retry writing the register session start command
        val$device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_CONTROL, BleByteUtils.intToBytes(-561657199), new BindManager$5$2(this));
    }
}
