/*
 * Runs secure element activation on the connected wearable as one chain of asynchronous BLE steps,
 * and syncs the eSE state through Facade on the global worker handler. startSeActivate checks the
 * connection and the device status, opens the SE, starts activation, calls startSyncEse, reports
 * the outcome to the device and then closes the SE. Each step starts only from the previous step's
 * onSuccess. Each branch ends by sending one success or failure message to resultCallback when it
 * is non-null, and stat events mark the start of activation and the successful sync.
 */
package com.ralvalia.groot.device.policy;

import com.miui.tsmclient.Facade;
import com.miui.tsmclient.entity.CardInfo;
import com.miui.tsmclient.model.BaseResponse;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceStatus;
import com.ralvalia.groot.global.stat.StatManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives secure element activation on the connected wearable over BLE, then syncs the eSE state
 * through the dalmedor Facade.
 */
public class ActivatePolicy {


    /**
     * Delegates to syncEse. The callback may be null.
     */
    public static void startSyncEse(AsyncCallback<Void, Error> resultCallback) {
        syncEse(resultCallback);
    }

    /**
     * Posts the sync to the global worker handler and returns at once. A zero mResultCode counts
     * as success; any other code or a thrown exception becomes an Error with code -1 carrying that
     * code or the exception text, and a null callback only skips the reporting.
     */
    public static void syncEse(final AsyncCallback<Void, Error> resultCallback) {

        Logger.logInfo("groot-ble", "ActivatePolicy.startSyncEse");

        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                try {

                    // The Facade call gets a CardInfo made from a fixed string; no caller value
                    // goes into it.
                    CardInfo info = new CardInfo("DUMMY");

                    BaseResponse response = Facade.getFacade(AppRuntime.application).syncEse(info);
                    if (response.mResultCode == 0) {

                        if (resultCallback != null) {
                            resultCallback.sendSuccessMessage(null);
                        }

                    } else {
                        Logger.logError("groot-activate", "Facade.syncEse fail resultCode:" + response.mResultCode);
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error(-1, "syncEse fail:" + response.mResultCode));
                        }
                    }

                } catch (Exception e) {
                    Logger.logError("groot-activate", "Facade.syncEse exception:" + e);
                    if (resultCallback != null) {
                        resultCallback.sendFailureMessage(new Error(-1, "syncEse exception:" + e));
                    }
                }
            }
        });
    }





    /**
     * The callback may be null. If the status says the SE is already activated, success is sent
     * without opening the SE, so calling this again after activation only reads the status.
     */
    public static void startSeActivate(final Device device, final AsyncCallback<Void, Error> resultCallback) {

        Logger.logInfo("groot-activate", "ActivatePolicy.startSeActivate");
        // Reports a failure to resultCallback and returns when no device is connected.
        if (!DeviceCenter.getInstance().isDeviceConnected()) {
            if (resultCallback != null) {
                resultCallback.sendFailureMessage(new Error(-1, "device not connected"));
            }
            return;
        }
        final BleService bleService = DeviceCenter.getInstance().getWearBleService();

        // A getDeviceStatus failure passes the Error from BleService through unchanged, while the
        // later failures are wrapped in new Errors with code -1 that name the failed step.
        bleService.getDeviceStatus(new AsyncCallback<DeviceStatus, Error>() {
            @Override
            public void onSuccess(DeviceStatus deviceStatus) {

                Logger.logInfo("groot-activate", "ActivatePolicy.startSeActivate seActivateStatus:" + deviceStatus.isSeActivateStatus());

                if (deviceStatus.isSeActivateStatus()) {
                    if(resultCallback != null) {
                        resultCallback.sendSuccessMessage(null);
                    }
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                // A JSONException is ignored, so the start event is still recorded, in that case
                // with an empty object.
                try {
                    jsonObject.put("did", device.getDid());
                } catch (JSONException e) {
                }
                StatManager.getInstance().recordEventWithJson("se_activate_start", jsonObject);

                // If opening the SE fails, startSeClose is not called; each later failure and the
                // final success close the SE before reporting to resultCallback.
                bleService.startSeOpen(new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void unused) {

                        bleService.startActivateSeStart(new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void unused) {
                                startSyncEse(new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void unused) {

                                        // The success event is recorded as soon as the sync
                                        // succeeds, before the device acknowledges the result, so
                                        // it is logged even if startActivateSeResult then fails.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("did", device.getDid());
                                        } catch (JSONException e) {
                                        }
                                        StatManager.getInstance().recordEventWithJson("se_activate_success", jsonObject);

                                        // Code 0 tells the device that activation succeeded; the
                                        // SE is closed on both outcomes before resultCallback
                                        // hears the result.
                                        bleService.startActivateSeResult(0, new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void unused) {
                                                Logger.logInfo("groot-activate", "BleApi.startSeClose (when ActivatePolicy BleApi.startActivateSeResult success)");
                                                bleService.startSeClose(null);
                                                if(resultCallback != null) {
                                                    resultCallback.sendSuccessMessage(null);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                Logger.logError("groot-activate", "ActivatePolicy.startSeActivate BleApi.startActivateSeResult fail:" + error);
                                                Logger.logInfo("groot-activate", "BleApi.startSeClose (when ActivatePolicy BleApi.startActivateSeResult fail)");
                                                bleService.startSeClose(null);
                                                if(resultCallback != null) {
                                                    resultCallback.sendFailureMessage(new Error(-1, "BleApi.startActivateSeResult fail:" + error));
                                                }
                                            }

                                        });

                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Logger.logError("groot-activate", "ActivatePolicy.startSyncEse fail:" + error);

                                        // The device is told -1 with a null callback, so the
                                        // outcome of that report is not awaited, and startSeClose
                                        // is likewise given no callback.
                                        bleService.startActivateSeResult(-1, null);

                                        Logger.logInfo("groot-activate", "BleApi.startSeClose (when ActivatePolicy ActivatePolicy.startSyncEse fail)");
                                        bleService.startSeClose(null);
                                        if(resultCallback != null) {
                                            resultCallback.sendFailureMessage(new Error(-1, "ActivatePolicy.startSyncEse fail:" + error));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError("groot-activate", "startSeActivate BleApi.startActivateSeStart fail:" + error);
                                Logger.logInfo("groot-activate", "BleApi.startSeClose (when ActivatePolicy BleApi.startActivateSeStart fail)");
                                bleService.startSeClose(null);

                                if(resultCallback != null) {
                                    resultCallback.sendFailureMessage(new Error(-1, "BleApi.startActivateSeStart fail:" + error));
                                }
                            }
                        });



                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError("groot-activate", "ActivatePolicy.startSeActivate startSeOpen onFailure:" + error);
                        if(resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error(-1, "startSeOpen fail:" + error));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-activate", "ActivatePolicy.startSeActivate getDeviceStatus onFailure:" + error);
                if(resultCallback != null) {
                    resultCallback.sendFailureMessage(error);
                }
            }
        });


    }


}
