/*
 * Callbacks that the binding and sync logic calls for account-side work. They cover looking up a
 * local Device by did, refreshing the server device list, fetching bind and unbind tokens for a
 * list of model numbers using a service token, unbinding by did plus a code, and checking a did's
 * binding state. Server calls answer through an AsyncCallback with a typed result. The lookup,
 * isBindMijia and unbindDevice return directly.
 */
package com.ralvalia.groot.global.device.listener;

import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.GetServerRalvaliaUnbindTokenResult;
import com.ralvalia.groot.global.device.model.RalvaliaBindToken;
import com.ralvalia.groot.global.device.model.UnBindDeviceResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.List;

public interface OnBindSyncListener {
    /**
     * Returns the Device object for the given did; the argument is the did currently bound.
     */
    Device getSyncRalvaliaDevice(String currentRalvaliaBoundDeviceDid);

    /**
     * 获取服务端设备列表。
     */
    void getServerDeviceList(boolean isRetry, AsyncCallback<Void, Error> callback);

    /**
     * 获取服务端绑定设备的 token。
     */
    void getServerRalvaliaBindToken(String serviceToken, List<Integer> models, AsyncCallback<RalvaliaBindToken, Error> callback);

    /**
     * 获取服务端解绑设备的 token。
     */
    void getServerRalvaliaUnbindToken(String serviceToken, List<Integer> models, AsyncCallback<GetServerRalvaliaUnbindTokenResult, Error> callback);

    /**
     * Unbinds using the did together with a code obtained separately, and returns an
     * UnBindDeviceResult.
     */
    void unbindRalvaliaByDeviceToken(String did, String code, AsyncCallback<UnBindDeviceResult, Error> callback);

    /**
     * Synchronous check, answered from whatever state the implementer holds for this did.
     */
    boolean isBindMijia(String did);

    /**
     * 解绑设备。
     */
    void unbindDevice(String token);
}
