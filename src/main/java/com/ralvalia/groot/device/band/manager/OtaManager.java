/*
 * Pushes firmware images to a logged-in BLE band. It first checks that each local image exists and
 * matches its expected MD5, then announces the whole update to the device, then sends the images
 * one after another from wherever the device says an earlier transfer stopped. startSyncData
 * validates its inputs and posts startOta to a dedicated worker thread. startOta sends the start
 * request and, once the device replies with how many bytes it already holds, drives
 * transferSingleFile item by item through a Handler, reporting progress as a fraction of the
 * summed item lengths. stopOta raises the shared PbApi.otaStopped flag and, while the running
 * field is true and the remembered device is connected, asks the device to stop.
 */
package com.ralvalia.groot.device.band.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.ByteString;
import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBFirmware;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.device.BleDevice;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.util.List;

public class OtaManager {
    /**
     * Lazily created single instance; getInstance builds it under lock, with a second null check
     * inside the synchronized block so two racing callers do not both construct one.
     */
    public static OtaManager instance;
    public static final Object lock = new Object();
    /**
     * Bound to the looper of the worker thread started in the constructor; startSyncData posts
     * each run onto it, so the file checks and MD5 hashing happen off the caller's thread.
     */
    public Handler handler;
    /**
     * Device of the most recent startOta call; stopOta uses it to send the stop command.
     */
    public BleDevice device;
    /**
     * True from startSyncData until its wrapped callback receives success or failure; while false,
     * stopOta sends nothing to the device and never answers its callback.
     */
    public boolean running;

    public OtaManager() {
        MessageHandlerThread handlerThread = new MessageHandlerThread("OtaManager-worker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static OtaManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OtaManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null device, a device that is not logged in, or null update info fails the callback
     * immediately on the calling thread. Otherwise the stop flag is cleared, the run is marked
     * active and startOta is queued on the worker thread.
     */
    public void startSyncData(final BleDevice device, final FirmwareUpdateInfo firmwareUpdateInfo, final AsyncCallback<Void, Error> callback) {
        if (device == null) {
            if (callback != null)
                callback.sendFailureMessage(new Error("OtaManager.startSyncData device is null"));
            return;
        }

        if (!device.isLogin()) {
            Logger.logInfo("groot-ota", "OtaManager.startSyncData device not login");
            if (callback != null)
                callback.sendFailureMessage(new Error(-1, "device not login"));
            return;
        }

        if (firmwareUpdateInfo == null) {
            if (callback != null)
                callback.sendFailureMessage(new Error(-1, "firmwareUpdateInfo is null"));
            return;
        }
        // Cleared here because stopOta sets it and nothing else in this class clears it.
        PbApi.otaStopped = false;
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The wrapper forwards every event unchanged and only adds clearing running on
                // success or failure, so stopOta can tell the run has ended.
                startOta(device, firmwareUpdateInfo, new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void success) {
                            running = false;
                            if (callback != null) {
                                callback.sendSuccessMessage(success);
                            }
                        }

                        @Override
                        public void onFailure(Error failure) {
                            running = false;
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
                        public void onStart() {
                            if (callback != null) {
                                callback.sendStartMessage();
                            }
                        }

                        @Override
                        public void onUpdate(Bundle bundle) {
                            if (callback != null) {
                                callback.sendUpdateMessage(bundle);
                            }
                        }
                    });
            }
        });
    }

    public final void startOta(final BleDevice device, final FirmwareUpdateInfo firmwareUpdateInfo, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-ota", "OtaManager.startOtaReal:" + GSON.toJson(firmwareUpdateInfo));
        this.device = device;
        final List<FirmwareUpdateInfo.UrlItem> urlList = firmwareUpdateInfo.getUrlList();
        // An empty list fails the callback before any file is checked or any request is sent.
        if (urlList.isEmpty()) {
            if (callback != null)
                callback.sendFailureMessage(new Error(-1, "firmwareUpdateInfo.urlItemList is empty"));
            return;
        }

        // Every image is checked before anything goes to the device: a missing file or an MD5 that
        // differs, compared ignoring case, fails the whole update at the first bad item.
        for (FirmwareUpdateInfo.UrlItem item : urlList){
            File localFile = new File((item.getLocalPath()));
            if(!localFile.exists()){
                if (callback != null)
                    callback.sendFailureMessage(new Error(localFile.getName() + " not exist"));
                return;
            }
            String localMd5 = FileUtil.getFileMD5(localFile);
            if (localMd5==null||!localMd5.equalsIgnoreCase(item.getMd5())) {
                if (callback != null)
                    callback.sendFailureMessage(new Error(localFile.getName() + " md5 not match"));
                return;
            }
        }
        Logger.logInfo("groot-ota", "OtaManager.startOtaReal files is all correct and start ota");

        PBFirmware.FwUpdateInfo.Builder firmUpdateInfoBuilder = PBFirmware.FwUpdateInfo.newBuilder();
        firmUpdateInfoBuilder.setForce(firmwareUpdateInfo.isForce());
        firmUpdateInfoBuilder.setVersion(firmwareUpdateInfo.getNewVersion());
        // Sum of the declared item lengths, not the file sizes; it is the denominator for progress
        // and the value put into update bundles as totalLength. Example: items of 100, 200 and 300
        // bytes give 600.
        int totalLength = 0;
        for (FirmwareUpdateInfo.UrlItem item : urlList) {
            PBFirmware.FwUpdateItem.Builder firmItemBuilder = PBFirmware.FwUpdateItem.newBuilder();
            firmItemBuilder.setFwId(item.getId());
            firmItemBuilder.setLength(item.getLen());
            firmUpdateInfoBuilder.addItems(firmItemBuilder.build());
            totalLength += item.getLen();
        }
        final int finalTotalLength = totalLength;
        firmUpdateInfoBuilder.setOtaConnInterval(BleSetting.getOtaConnInterval());
        PBFirmware.FwUpdateInfo fwUpdateInfo = firmUpdateInfoBuilder.build();

        // Announces the update; the device's reply gives how many bytes of the whole update it
        // already holds, which decides the item and offset where sending resumes.
        PbApi.sendRequest(device.getBleManager(), PBRbp.CMD.DEV_FW_UPDATE_START, fwUpdateInfo.toByteArray(),
                Crypto.CRYPTO.RC4, 20000L, new PbApiParser<PBFirmware.FwUpdateStartResult>() {
                    @Override
                    public PBFirmware.FwUpdateStartResult parse(ByteString data) {
                        PBFirmware.FwUpdateStartResult firmwareUpdateStartResult;
                        try {
                            firmwareUpdateStartResult = PBFirmware.FwUpdateStartResult.parseFrom(data);
                        } catch (Exception e) {
                            // An unparsable reply is treated as zero bytes transferred, so the
                            // transfer restarts from the first byte of the first item rather than
                            // failing.
                            firmwareUpdateStartResult = PBFirmware.FwUpdateStartResult.newBuilder().setTransferedLength(0).build();
                        }
                        return firmwareUpdateStartResult;
                    }
                },
                new AsyncCallback<PBFirmware.FwUpdateStartResult, Error>() {
                    @Override
                    public void onSuccess(PBFirmware.FwUpdateStartResult fwUpdateStartResult) {
                        int transferedLength = fwUpdateStartResult.getTransferedLength();
                        Logger.logInfo("groot-ota", "OtaManager.startOtaReal transferredLength:" + transferedLength);
                        int index = 0;
                        int startBytes = 0;

                        int coveredLength = 0;
                        // Find the item and the offset inside it from which the transfer resumes
                        while (index < urlList.size()) {
                            coveredLength += urlList.get(index).getLen();
                            // Example with items of 100, 200 and 300 bytes and 150 reported: 100 <
                            // 150 moves on to item 1, then 300 > 150 gives startBytes 200 - (300 -
                            // 150) = 50, so item 1 resumes at byte 50. A report of exactly 100
                            // lands on the boundary, so item 1 starts at offset 0.
                            if (coveredLength < transferedLength) {
                                index++;
                            } else if (coveredLength == transferedLength) {
                                index++;
                                break;
                            } else {
                                startBytes = urlList.get(index).getLen() - (coveredLength - transferedLength);
                                break;
                            }
                        }
                        // The reported length exceeds all items: start again from the first item
                        if (coveredLength < transferedLength) {
                            // Example: items totalling 600 with 700 reported end the loop at
                            // covered 600; index and the counted bytes reset to zero, and
                            // startBytes is still 0 because the else branch never ran.
                            index = 0;
                            transferedLength = 0;
                        }
                        final int finalIndex = index;
                        final int finalTransferredLength = transferedLength;
                        final int finalStartBytes = startBytes;
                        if (callback != null) {
                            callback.sendStartMessage();
                        }
                        // Reached when the reported length equals the sum exactly, e.g. 600 of
                        // 600. The start event has already been sent, and success follows without
                        // any file being transferred.
                        if (index >= urlList.size()) {
                            Logger.logInfo("groot-ota", "OtaManager.startOtaReal all item is transferred");
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                            return;
                        }

                        // Sends the items one at a time on the looper of the thread running this
                        // reply. Its fields carry the cursor across messages: the current item,
                        // the offset into it, and the bytes already counted as done.
                        Handler transferHandler = new Handler(Looper.myLooper()) {
                            int itemIndex = finalIndex;
                            int itemStartBytes = finalStartBytes;
                            // Starts at the device's reported byte count, so the already-sent head
                            // of a partially sent item is counted before its remainder is added.
                            int sentLength = finalTransferredLength;

                            @Override
                            public void dispatchMessage(Message msg) {
                                // Message 1 sends the item at itemIndex; any other message code is
                                // ignored.
                                if (msg.what == 1) {
                                    final FirmwareUpdateInfo.UrlItem urlItem = urlList.get(itemIndex);
                                    transferSingleFile(device, urlItem, itemStartBytes, new AsyncCallback<Void, Error>() {
                                        @Override
                                        public void onSuccess(Void success) {
                                            // Counts only the bytes sent in this call, then moves
                                            // to the next item from offset zero. The next item is
                                            // scheduled 500 ms later; after the last item nothing
                                            // is posted, so completion is reported from onProgress
                                            // instead.
                                            sentLength += urlItem.getLen() - itemStartBytes;
                                            itemIndex++;
                                            itemStartBytes = 0;
                                            if (itemIndex < urlList.size()) {
                                                sendEmptyMessageDelayed(1, 500);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Error failure) {
                                            // A failed item fails the whole update; itemIndex is
                                            // not advanced and no message is posted, so later
                                            // items are never sent.
                                            if (callback != null) {
                                                callback.sendFailureMessage(failure);
                                            }
                                        }

                                        @Override
                                        public void onProgress(float progress) {
                                            // Fraction of the whole update: bytes counted so far
                                            // plus the sent share of this item's remainder.
                                            // Example: total 600, sentLength 150, item 1 resuming
                                            // at 50 (remainder 150) and progress 0.5 give (150 +
                                            // 75) / 600 = 0.375.
                                            float currentPercent = (sentLength + (urlItem.getLen() - itemStartBytes) * progress) / finalTotalLength;
                                            if (callback != null) {
                                                callback.sendProgressMessage(currentPercent);
                                            }
                                            // Success for the whole update is reported only here,
                                            // when the fraction equals exactly 1; on the last item
                                            // of the example that is (300 + 300 * 1) / 600.
                                            if (currentPercent == 1) {
                                                if (callback != null) {
                                                    callback.sendSuccessMessage(null);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onUpdate(Bundle bundle) {
                                            if (callback != null) {
                                                // The incoming bundle is changed in place to carry
                                                // the summed item length before it is forwarded.
                                                bundle.putFloat("totalLength", finalTotalLength);
                                                callback.sendUpdateMessage(bundle);
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // Sends the first item without delay; each later item is scheduled by the
                        // previous item's success handler.
                        transferHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null)
                            callback.sendFailureMessage(error);
                    }
                });
    }

    /**
     * Sets the shared stop flag even when no run is active, then returns without answering the
     * callback. During a run, the stop command is sent only if the device is known and connected;
     * otherwise the callback is also never answered.
     */
    public void stopOta(final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "OtaManager.stopOta");
        PbApi.otaStopped = true;
        if (!running)
            return;

        if (device != null && device.isConnected()) {
            BleApi.startFirmwareUpdateStop(device.getBleManager(), new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void success) {
                    Logger.logInfo("groot-wear", "OtaManager.stopOta BleApi.startFirmwareUpdateStop success");
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                }

                @Override
                public void onFailure(Error failure) {
                    Logger.logInfo("groot-wear", "OtaManager.stopOta BleApi.startFirmwareUpdateStop fail:" + failure);
                    if (callback != null) {
                        callback.sendFailureMessage(failure);
                    }
                }
            });
        }
    }

    /**
     * Sends one image, or its tail from startBytes, as a single DEV_FW_UPDATE_FILE request with
     * OPEN crypto and no reply parser; the caller's callback receives that request's events
     * directly.
     */
    public final void transferSingleFile(BleDevice device, FirmwareUpdateInfo.UrlItem singleOtaItem, int startBytes, AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-ota", "OtaManager.transferSingleFile ralvalia_did:" + device.getDid() + " fwId:" + singleOtaItem.getId() + " len:" + singleOtaItem.getLen() + " startBytes:" + startBytes + " singleOtaItem.mLocalPath:" + singleOtaItem.getLocalPath());
        File file = new File(singleOtaItem.getLocalPath());
        if (!file.exists()) {
            Logger.logError("groot-ota", "OtaManager.transferSingleFile local ota file is not exists");
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "local ota file is not exists"));
            }
            return;
        }
        // The whole file is read into memory before any slicing.
        byte[] transferFileBytes = FileUtil.readFile(singleOtaItem.getLocalPath());
        if (startBytes != 0) {
            // The tail length uses the declared item length, not the file size. Example: length
            // 200 and startBytes 50 copy 150 bytes from offset 50; with startBytes 0 the file is
            // sent exactly as read.
            byte[] transBytes = new byte[singleOtaItem.getLen() - startBytes];
            System.arraycopy(transferFileBytes, startBytes, transBytes, 0, transBytes.length);
            transferFileBytes = transBytes;
        }
        // Checked after slicing, so an empty result fails here instead of going out as an empty
        // request.
        if (ByteUtil.isEmpty(transferFileBytes)) {
            Logger.logError("groot-ota", "OtaManager.transferSingleFile transferFileBytes is empty");
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "transfer file bytes is null"));
            }
            return;
        }

        PbApi.sendRequest(device.getBleManager(), PBRbp.CMD.DEV_FW_UPDATE_FILE, transferFileBytes,
                Crypto.CRYPTO.OPEN, 20000L, null, callback);
    }
}
