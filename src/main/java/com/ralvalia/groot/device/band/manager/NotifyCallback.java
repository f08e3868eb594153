/*
 * Handles the result of enabling notifications on the Mi token characteristic during session
 * registration. Success is forwarded to the registration's callback as a null success. A failure
 * is logged, and one retry is scheduled 500 ms later on the global UI handler through
 * RetryNotifyRunnable, which reports the retry's outcome itself.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: 监听成功的回调
 */
public class NotifyCallback extends AsyncCallback<DescriptorWriteResult, Error> {

    public final MiRegisterSessionCallback registration;

    public NotifyCallback(MiRegisterSessionCallback registration) {
        this.registration = registration;
    }

    @Override
    public void onSuccess(DescriptorWriteResult result) {
        AsyncCallback callback = registration.callback;
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    @Override
    public void onFailure(Error error) {
        // This first failure never reaches the registration's callback; only the retry's result
        // does.
        Logger.logError("groot-wear", "BindManager startMiRegisterSession notify CHARACTER_MI_TOKEN fail, prepare retry, " + error);
        // Retry the notify once after a short delay
        GlobalHandler.getGlobalUiHandler().postDelayed(new RetryNotifyRunnable(this), 500L);
    }
}
