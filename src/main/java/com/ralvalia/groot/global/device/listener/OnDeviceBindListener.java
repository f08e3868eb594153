/*
 * Receives binding progress: connect and device-side confirm stages, a request to register the
 * bind with the server, and a final success or failure. onBindServer gets the device's BindInfo
 * along with a callback whose failure type is ServerError, unlike the general Error of onFailure.
 */
package com.ralvalia.groot.global.device.listener;

import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.listener.IListener;

public interface OnDeviceBindListener extends IListener {
    /**
     * 连接进行中
     */
    void onConnect();

    /**
     * 设备端确认中
     */
    void onConfirm();

    /**
     * app 端绑定时调用
     */
    void onBindServer(BindInfo bindInfo, AsyncCallback<Void, ServerError> callback);

    /**
     * Called without data; any bound state has to be read elsewhere.
     */
    void onSuccess();

    void onFailure(Error error);
}
