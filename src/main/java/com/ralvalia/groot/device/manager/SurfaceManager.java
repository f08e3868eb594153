/*
 * Asks the given BLE service for the watch-surface list and reports only whether that worked: true
 * on success, or the service's own error on failure.
 */
package com.ralvalia.groot.device.manager;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

public class SurfaceManager {

    public static void fetchWatchSurfaces(Context context, FragmentManager fragmentManager, BleService<Device> wearBleService, int page,
                                          AsyncCallback<Boolean, Error> resultCallback) {
        // Passes true as the first argument. The returned DeviceDial is not forwarded; only the
        // fact of success is.
        wearBleService.getDeviceWatchSurfaceList(true, new AsyncCallback<DeviceDial, Error>() {
            @Override
            public void onSuccess(DeviceDial result) {
                // resultCallback may be null, in which case the outcome is dropped.
                if (resultCallback != null) {
                    resultCallback.sendSuccessMessage(true);
                }
            }

            @Override
            public void onFailure(Error error) {
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(error);
                }
            }
        });
    }
}
