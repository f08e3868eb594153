/*
 * Handles the outcome of the second attempt to write the register session start value. On success
 * it subscribes to token notifications on the device held by the enclosing BindManager$5 and
 * passes a BindManager$5$2$1 as the handler. On failure it logs the error and hands it to that
 * object's callback, if one was given.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.log.Logger;

public class BindManager$5$2 extends AsyncCallback<WriteResult, com.ralvalia.groot.lib.common.error.Error> {
    /**
     * Supplies both the device and the caller's callback; it is set once in the constructor.
     */
    public final BindManager$5 this$0;

    public BindManager$5$2(BindManager$5 outer) {
        super();
        this.this$0 = outer;
    }

    @Override
    public void onSuccess(WriteResult success) {
        Logger.logInfo("groot-wear", "BindManager notify CHARACTER_MI_TOKEN after retry");
        this$0.val$device.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new BindManager$5$2$1(this));
    }

    @Override
    public void onFailure(com.ralvalia.groot.lib.common.error.Error failure) {
        Logger.logError("groot-wear", "BindManager.startRalvaliaRegisterSession writeCharacter RALVALIA_REGISTER_SESSION_START retry fail " + failure);
        // There is no further retry at this point, so this second failure ends the session start
        // for the caller.
        AsyncCallback callback = this$0.val$callback;
        if (callback != null) {
            callback.sendFailureMessage(failure);
        }
    }
}
