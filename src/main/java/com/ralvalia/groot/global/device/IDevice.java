/*
 * Contract for one device: binding that reports progress through a listener, cancelling,
 * unbinding, account login and logout, clock sync, bulk data sync, and a capacity query. Except
 * for the listener-based bind and startSyncData and the synchronous getDeviceCapacity, each
 * operation reports through an AsyncCallback whose failure type is Error.
 */
package com.ralvalia.groot.global.device;

import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.listener.IListener;

import java.util.List;

public interface IDevice extends IListener {
    void bind(OnDeviceBindListener onDeviceBindListener);

    void cancelBind(AsyncCallback<Void, Error> callback);

    void unbind(AsyncCallback<Void, Error> callback);

    /**
     * The result is delivered as a single String, not a list of names.
     */
    void getRepairResDeviceLostFileNames(AsyncCallback<String, Error> callback);

    void login(AsyncCallback<Void, Error> callback);

    void logout(AsyncCallback<Void, Error> callback);

    void onUnbindFromDevice();

    /**
     * Synced data arrives as a list of raw byte arrays, and the caller decodes them.
     */
    void startSyncData(OnDeviceDataFetchListener<List<byte[]>, Error> onDeviceDataFetchListener);

    void syncTime(AsyncCallback<Void, Error> callback);

    DeviceCapacity getDeviceCapacity();
}
