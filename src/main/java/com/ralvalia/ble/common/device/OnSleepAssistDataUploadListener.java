/*
 * Receives sleep-assist data to upload and reports through the callback whether the upload worked.
 * Also receives wake-up time changes as a long.
 */
package com.ralvalia.ble.common.device;

import com.ralvalia.ble.common.model.entity.SleepAssistData;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;

public interface OnSleepAssistDataUploadListener {
    void onUpload(SleepAssistData data, AsyncBleCallback<Boolean, BleError> callback);

    void onWakeupChange(long time);
}
