/*
 * Handler for commands arriving from a device; each request comes with a callback for the reply.
 */
package com.ralvalia.groot.global.device.listener;

import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

public interface OnDeviceCommandListener {
    /**
     * Empty by default, so implementers need only override onReceive.
     */
    default void onDisconnected() {
    }

    void onReceive(DeviceCmd deviceCmd, Object request, AsyncCallback<?, Error> response);
}
