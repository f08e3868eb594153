/*
 * Tracks a data fetch. onStart gives an int total, and onProgress reports a float amount. A
 * successful fetch yields result T or a DataUploadDomain, each paired with an OnResultListener.
 * The failure type E is bounded by Error.
 */
package com.ralvalia.groot.global.device.listener;

import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.listener.IListener;
import com.ralvalia.groot.lib.common.listener.OnResultListener;

public interface OnDeviceDataFetchListener<T, E extends Error> extends IListener {
    void onStart(int totalSize);

    void onProgress(float currentSize);

    void onSuccess(T result, OnResultListener resultListener);

    void onFailure(E error);

    void onResultSuccess(DataUploadDomain dataUploadDomain, OnResultListener resultListener);
}
