/*
 * Callback for uploading raw synced device data to the server. On either outcome it reports to the
 * upload callback and to the result listener, each only if non-null, passing true on success and
 * false on failure. It then always goes on to upload the sleep result for the same device, so that
 * step runs whatever the raw upload's outcome.
 */
package com.ralvalia.groot.device;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.listener.OnResultListener;
import com.ralvalia.groot.lib.log.Logger;

public class DeviceCenter$21$1 extends AsyncCallback<Void, Error> {
    public final DeviceCenter$21 this$1;
    /**
     * Result listener handed in with the fetched data; it may be null.
     */
    public final OnResultListener val$onResultListener;

    public DeviceCenter$21$1(DeviceCenter$21 outer, OnResultListener onResultListener) {
        this.this$1 = outer;
        this.val$onResultListener = onResultListener;
    }

    @Override
    public void onSuccess(Void unused) {
        Logger.logInfo("groot-device-center", "startSyncData uploadDataToServer");
        if (this.this$1.val$callback != null) {
            this.this$1.val$callback.sendUploadSuccessMessage();
        }
        if (this.val$onResultListener != null) {
            this.val$onResultListener.onResult(true);
        }
        this.this$1.this$0.uploadSleepResultFor(this.this$1.val$device);
    }

    @Override
    public void onFailure(Error error) {
        Logger.logError("groot-device-center", "startSyncData onFailure:" + error);
        if (this.this$1.val$callback != null) {
            this.this$1.val$callback.sendUploadFailureMessage(error);
        }
        if (this.val$onResultListener != null) {
            this.val$onResultListener.onResult(false);
        }
        this.this$1.this$0.uploadSleepResultFor(this.this$1.val$device);
    }
}
