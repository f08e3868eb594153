/*
 * Handles the single retry of enabling notifications on the Mi token characteristic. Its outcome,
 * a null success or the retry's error, goes to the callback of the same registration that the
 * first attempt used, found through RetryNotifyRunnable and NotifyCallback. A second failure is
 * not retried.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: Retry notify callback
 */
public class RetryNotifyCallback extends AsyncCallback<DescriptorWriteResult, Error> {

    public final RetryNotifyRunnable retryRunnable;

    public RetryNotifyCallback(RetryNotifyRunnable retryRunnable) {
        this.retryRunnable = retryRunnable;
    }

    @Override
    public void onSuccess(DescriptorWriteResult result) {
        // The callback is reached through the runnable's NotifyCallback, so the first attempt and
        // the retry report to the same place.
        AsyncCallback callback = retryRunnable.notifyCallback
                .registration.callback;
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-wear", "BindManager startMiRegisterSession notify CHARACTER_MI_TOKEN retry fail " + error);

        // give up and stop retry
        AsyncCallback callback = retryRunnable.notifyCallback
                .registration.callback;
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }
}
