/*
 * Static helpers that take an IDevice as their first argument and mirror its operations by name:
 * bind, cancel bind, unbind, login, logout, data sync, time sync and the lost-file-name lookup.
 * Each method body is empty, so a call has no effect on the device and never invokes the callback
 * or listener it is given.
 */
package com.ralvalia.groot.global.device;

import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;

/**
 * Empty default implementations of the {@link IDevice} operations.
 */
public final class DeviceOperations {
    /**
     * The listener and callback parameters here are raw types, so a caller can pass the
     * parameterized ones that IDevice declares without casts.
     */
    public static void startSyncData(IDevice device, OnDeviceDataFetchListener onDeviceDataFetchListener) {
    }

    public static void cancelBind(IDevice device, AsyncCallback asyncCallback) {
    }

    public static void bind(IDevice device, OnDeviceBindListener deviceBindListener) {
    }

    public static void login(IDevice device, AsyncCallback asyncCallback) {
    }

    public static void logout(IDevice device, AsyncCallback asyncCallback) {
    }

    public static void getRepairResDeviceLostFileNames(IDevice device, AsyncCallback asyncCallback) {
    }


    public static void unbind(IDevice device, AsyncCallback asyncCallback) {
    }

    /**
     * This is the only helper without a callback, matching the no-argument onUnbindFromDevice on
     * IDevice.
     */
    public static void onUnbindFromDevice(IDevice device) {
    }

    public static void syncTime(IDevice device, AsyncCallback asyncCallback) {
    }
}
