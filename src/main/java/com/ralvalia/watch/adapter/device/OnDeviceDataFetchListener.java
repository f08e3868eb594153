package com.ralvalia.watch.adapter.device;

import com.ralvalia.ble.common.device.IResultCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.watch.adapter.model.entity.DeviceDataSet;

import java.util.List;

/**
 * The progress of a data sync: the number of data sets announced, each one received, then all of
 * them (raw, and as records when asked for); the receiver answers through the result callback
 * whether it stored them, and only then are they finalized on the watch.
 */
public interface OnDeviceDataFetchListener {
    void onStart(int totalPackageCount);

    void onProgress(float progress, int eachReceived, int totalPackageCount);

    void onSuccess(List<byte[]> data, List<DeviceDataSet> deviceDataSets, IResultCallback callback);

    void onFailure(BleError error);
}
