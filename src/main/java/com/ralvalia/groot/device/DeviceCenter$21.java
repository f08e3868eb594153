/*
 * Listener for a device data sync that relays start, progress and failure to an optional
 * DataUploadAsyncCallback and handles two kinds of result. Raw byte records from onSuccess are
 * uploaded through DataUploadManager, and then the sleep result is uploaded. An empty list skips
 * the upload and goes straight to the sleep result. A parsed DataUploadDomain from onResultSuccess
 * refreshes the device UI and is uploaded as health data. Every callback notice is skipped when
 * the callback is null.
 */
package com.ralvalia.groot.device;

import com.ralvalia.groot.device.manager.DataUploadManager;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.listener.OnResultListener;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.List;

public class DeviceCenter$21 implements OnDeviceDataFetchListener<List<byte[]>, Error> {
    public final DataUploadAsyncCallback val$callback;
    public final DeviceCenter this$0;
    public final Device val$device;

    public DeviceCenter$21(DeviceCenter deviceCenter, DataUploadAsyncCallback dataUploadAsyncCallback, Device device) {
        this.this$0 = deviceCenter;
        this.val$callback = dataUploadAsyncCallback;
        this.val$device = device;
    }

    @Override
    public void onSuccess(List<byte[]> list, OnResultListener onResultListener) {
        // list must be non-null here, because its size is read before the empty check.
        Logger.logInfo("groot-device-center", "startSyncData onSuccess bytes=" + list.size());
        // No records: success is reported with a count of 0, and the result listener gets false
        // because nothing was uploaded.
        if (list.isEmpty()) {
            if (this.val$callback != null) {
                this.val$callback.sendSuccessMessage(list.size());
            }
            if (onResultListener != null) {
                onResultListener.onResult(false);
            }
            this.this$0.uploadSleepResultFor(this.val$device);
            return;
        }
        DataUploadManager.getInstance().uploadDataToServer(this.val$device.getPid(), list, new DeviceCenter$21$1(this, onResultListener));
    }

    @Override
    public void onProgress(float f) {
        if (this.val$callback != null) {
            this.val$callback.sendProgressMessage(f);
        }
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-device-center", "startSyncData onFailure:" + error);
        if (this.val$callback != null) {
            this.val$callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onResultSuccess(DataUploadDomain dataUploadDomain, OnResultListener onResultListener) {
        Logger.logInfo("groot-device-center", "onResultSuccess result:" + GSON.toJson(dataUploadDomain));
        // A null domain, a null data list or an empty list counts as nothing to upload: success
        // with a count of 0 is sent, and no UI refresh or upload happens.
        if (dataUploadDomain == null || dataUploadDomain.getDatas() == null || dataUploadDomain.getDatas().isEmpty()) {
            if (this.val$callback != null) {
                this.val$callback.sendSuccessMessage(0);
                return;
            }
            return;
        }
        if (this.val$callback != null) {
            // Progress is set to full (1.0) before the upload starts, so the caller sees 100%
            // while the health data is still being sent.
            this.val$callback.sendProgressMessage(1.0f);
        }
        this.val$device.sendDeviceMessage(DeviceCmd.REFRESH_UI, null, null);
        this.this$0.uploadHealthData(dataUploadDomain, new DeviceCenter$21$2(this));
    }

    @Override
    public void onStart(int i) {
        Logger.logInfo("groot-device-center", "startSyncData onStart total=" + i);
        if (this.val$callback != null) {
            this.val$callback.sendStartMessage();
        }
    }
}
