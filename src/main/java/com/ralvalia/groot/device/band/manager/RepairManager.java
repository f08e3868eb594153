/*
 * Sends one repair resource file to a logged-in BLE band in two requests: first a start request
 * carrying the declared length, then the file bytes once the device accepts the start.
 * startSyncData checks its inputs on the calling thread and posts startRepair to a dedicated
 * worker thread. startRepair chains the two requests through PbApi and forwards their outcome to
 * the caller's callback. There is no resume offset, MD5 check or running state here.
 */
package com.ralvalia.groot.device.band.manager;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.lib.ble.device.BleDevice;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

public class RepairManager {
    /**
     * Lazily created single instance, built under lock with a second null check inside the
     * synchronized block.
     */
    public static RepairManager instance;
    public static final Object lock = new Object();
    /**
     * Bound to the looper of the worker thread started in the constructor; startSyncData posts
     * each repair run onto it.
     */
    public Handler handler;

    public RepairManager() {
        MessageHandlerThread handlerThread = new MessageHandlerThread("RepairManager-worker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static RepairManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RepairManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null device, a device that is not logged in, or null repair info fails the callback
     * immediately on the calling thread; otherwise startRepair is queued on the worker thread.
     */
    public void startSyncData(final BleDevice device, final RepairFileInfo repairFileInfo, final AsyncCallback<Void, Error> callback) {
        if (device == null) {
            if (callback != null)
                callback.sendFailureMessage(new Error("RepairManager.startSyncData device is null"));
            return;
        }

        if (!device.isLogin()) {
            Logger.logInfo("groot-repair", "RepairManager.startSyncData device not login");
            if (callback != null)
                callback.sendFailureMessage(new Error(-1, "device not login"));
            return;
        }
        if (repairFileInfo == null) {
            if (callback != null)
                callback.sendFailureMessage(new Error(-1, "repairFileInfo is null"));
            return;
        }
        // The caller's callback is passed through unwrapped, so its events come straight from
        // startRepair and the requests it makes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startRepair(device, repairFileInfo, callback);
            }
        });
    }

    public final void startRepair(BleDevice device, RepairFileInfo repairFileInfo, AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-repair", "RepairManager.startRepairReal:" + GSON.toJson(repairFileInfo));
        // Repeated here because startRepair is public and can be called directly, not only through
        // startSyncData.
        if (repairFileInfo == null) {
            if (callback != null)
                callback.sendFailureMessage(new Error(-1, "repairFileInfo.urlItemList is empty"));
            return;
        }
        // Only the emptiness of the path is checked here; whether the file can be read is found
        // out only after the device accepts the start request.
        if (TextUtils.isEmpty(repairFileInfo.getLocalPath())) {
            if (callback != null)
                callback.sendFailureMessage(new Error(-1, "repairFileInfo.getLocalPath is empty"));
            return;
        }
        // The declared length comes from the repair info, not from the file on disk.
        PBDevice.RepairResStartParam pbRepairResStartParam = PBDevice.RepairResStartParam.newBuilder()
                .setLength(repairFileInfo.getLen())
                .build();
        PbApi.sendRequest(device.getBleManager(), PBRbp.CMD.DEV_REPAIR_RES_START, pbRepairResStartParam.toByteArray(),
                Crypto.CRYPTO.RC4, 10000L, new PbApiParser<PBDevice.RepairResStartResult>() {
                    @Override
                    public PBDevice.RepairResStartResult parse(ByteString data) throws InvalidProtocolBufferException {
                        // A malformed reply throws InvalidProtocolBufferException rather than
                        // falling back to a default result as the OTA start parser does.
                        return PBDevice.RepairResStartResult.parseFrom(data);
                    }
                },
                new AsyncCallback<PBDevice.RepairResStartResult, Error>() {
                    @Override
                    public void onSuccess(PBDevice.RepairResStartResult pbRepairResStartResult) {
                        // The file is read in full only after the start succeeds; an empty result
                        // fails the callback without sending the file request.
                        byte[] transferFileBytes = FileUtil.readFile(repairFileInfo.getLocalPath());
                        if (ByteUtil.isEmpty(transferFileBytes)) {
                            Logger.logError("groot-repair", "RepairManager startTransfer fileBytes is empty");
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(-1, "transfer file bytes is null"));
                            }
                            return;
                        }
                        // Sent with OPEN crypto and no reply parser; success, failure and progress
                        // are forwarded unchanged.
                        PbApi.sendRequest(device.getBleManager(), PBRbp.CMD.DEV_REPAIR_RES_FILE, transferFileBytes,
                                Crypto.CRYPTO.OPEN, 10000L, null, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void success) {
                                        if (callback != null) {
                                            callback.sendSuccessMessage(success);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error failure) {
                                        if (callback != null) {
                                            callback.sendFailureMessage(failure);
                                        }
                                    }

                                    @Override
                                    public void onProgress(float progress) {
                                        if (callback != null) {
                                            callback.sendProgressMessage(progress);
                                        }
                                    }

                                    @Override
                                    public void onUpdate(Bundle bundle) {
                                        if (callback != null) {
                                            // The incoming bundle is changed in place to carry the
                                            // declared file length before it is forwarded.
                                            bundle.putFloat("totalLength", repairFileInfo.getLen());
                                            callback.sendUpdateMessage(bundle);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null)
                            callback.sendFailureMessage(error);
                    }
                });
    }
}
