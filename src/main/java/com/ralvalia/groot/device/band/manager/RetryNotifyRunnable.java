/*
 * Posted once by NotifyCallback after its delay: it repeats the notify request on the Mi service's
 * token characteristic of the registration's device, and RetryNotifyCallback handles the result.
 */
package com.ralvalia.groot.device.band.manager;

import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.log.Logger;

/**
 * desc: 重试监听的Runnable
 */
public class RetryNotifyRunnable implements Runnable {

    public final NotifyCallback notifyCallback;

    public RetryNotifyRunnable(NotifyCallback notifyCallback) {
        this.notifyCallback = notifyCallback;
    }

    @Override
    public void run() {
        Logger.logInfo("groot-wear", "BindManager startMiRegisterSession notify CHARACTER_MI_TOKEN retry");
        notifyCallback.registration.device.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new RetryNotifyCallback(this));
    }
}
