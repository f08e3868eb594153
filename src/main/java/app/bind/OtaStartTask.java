/*
 * Starts a firmware update for one watch. It checks that the update info lists at least one item
 * and that each item's local file exists. It then builds an FwUpdateInfo request with each item's
 * id, length and MD5 and sends the start request. FirmwareStartCallback takes over from there and
 * reports through a local callback. That callback relays every event to the manager's bleCallback
 * and marks the device as no longer updating when the update ends.
 */
package app.bind;

import android.os.Bundle;

import com.google.protobuf.ByteString;
import com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo;
import com.ralvalia.ble.common.utils.FileUtil;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.StringUtil;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.pb.PbApi;
import com.ralvalia.watch.protocol.pb.entity.PBFirmware;

import java.io.File;
import java.util.List;

public class OtaStartTask implements Runnable {

    public final WatchOtaManager otaManager;
    public final WatchDevice device;
    public final FirmwareUpdateInfo updateInfo;

    public OtaStartTask(WatchOtaManager otaManager, WatchDevice watchDevice, FirmwareUpdateInfo updateInfo) {
        this.otaManager = otaManager;
        this.device = watchDevice;
        this.updateInfo = updateInfo;
    }

    @Override
    public void run() {
        // All outcomes of this update pass through this relay, including the early validation
        // failures below.
        AsyncBleCallback<Void, BleError> callback = new AsyncBleCallback<Void, BleError>() {

            @Override
            public void onStart() {
                BleLogger.i("ralvalia-wa-ota", "startFirmwareUpdate onStart");
                if (otaManager.bleCallback != null) {
                    otaManager.bleCallback.sendStartMessage();
                }
            }

            @Override
            public void onProgress(float progress) {
                BleLogger.i("ralvalia-wa-ota", "startFirmwareUpdate onProgress:" + device.getMac() + " progress:" + progress);
                if (otaManager.bleCallback != null) {
                    otaManager.bleCallback.sendProgressMessage(progress);
                }
            }

            @Override
            public void onUpdate(Bundle param) {
                BleLogger.i("ralvalia-wa-ota", "startFirmwareUpdate onUpdate:" + device.getMac() + "   " + param.toString());
                if (otaManager.bleCallback != null) {
                    otaManager.bleCallback.sendUpdateMessage(param);
                }
            }

            @Override
            public void onSuccess(Void result) {
                BleLogger.i("ralvalia-wa-ota", "startFirmwareUpdate onSuccess:" + device.getMac());
                if (otaManager.bleCallback != null) {
                    otaManager.bleCallback.sendSuccessMessage(result);
                    // Clears the manager's callback after the final event, so a later event from
                    // this run reaches no one.
                    otaManager.bleCallback = null;
                }
                // Cleared on both success and failure, including when validation fails before any
                // request is sent.
                device.setUpdating(false);
            }

            @Override
            public void onFailure(BleError error) {
                BleLogger.e("ralvalia-wa-ota", "startFirmwareUpdate onFailure:" + device.getMac() + "   " + error);
                if (otaManager.bleCallback != null) {
                    otaManager.bleCallback.sendFailureMessage(error);
                    otaManager.bleCallback = null;
                }
                device.setUpdating(false);
            }
        };

        BleLogger.i("ralvalia-wa-ota", "OtaManager.startOtaReal");
        List<FirmwareUpdateInfo.UpdateItem> urlList = updateInfo.getUrlList();
        // An empty list fails before anything is sent to the device.
        if (urlList.isEmpty()) {
            callback.sendFailureMessage(new BleError(-1, "firmwareUpdateInfo.urlItemList is empty"));
            return;
        }
        // every local firmware file has to exist before the update starts
        for (FirmwareUpdateInfo.UpdateItem urlItem : urlList) {
            BleLogger.i("ralvalia-wa-ota", "urlItem.localPath=" + urlItem.getLocalPath());
            File file = new File(urlItem.getLocalPath());
            if (!file.exists()) {
                // Stops at the first missing file. Files are not checked for content here.
                callback.sendFailureMessage(new BleError(file.getName() + " not exist"));
                return;
            }
        }
        BleLogger.i("ralvalia-wa-ota", "OtaManager.startOtaReal files is all correct and start ota  getOtaConnInterval="
                + device.getOtaConnInterval());
        PBFirmware.FwUpdateInfo.Builder builder = PBFirmware.FwUpdateInfo.newBuilder();
        builder.setForce(updateInfo.isForce());
        builder.setVersion(updateInfo.getVersion());
        builder.setResFull(updateInfo.isResFull());
        builder.setOtaConnInterval(device.getOtaConnInterval());
        int size = urlList.size();
        int totalLength = 0;
        for (int i = 0; i < size; i++) {
            FirmwareUpdateInfo.UpdateItem urlItem = urlList.get(i);
            PBFirmware.FwUpdateItem.Builder itemBuilder = PBFirmware.FwUpdateItem.newBuilder();
            itemBuilder.setFwId(urlItem.getId());
            // A length of 0 or less is filled in from the file's actual size. An unreadable file
            // gets 0. The item itself is changed, so the transfer later sees the same length.
            if (urlItem.getLength() <= 0) {
                byte[] fileBytes = FileUtil.readBytes(urlItem.getLocalPath());
                urlItem.setLength(fileBytes != null ? fileBytes.length : 0);
            }
            itemBuilder.setLength(urlItem.getLength());
            // The MD5 is stored as a hex string and sent as raw bytes.
            itemBuilder.setFirmwareMd5(ByteString.copyFrom(StringUtil.hexStringToBytes(urlItem.getMd5())));
            builder.addItems(itemBuilder.build());
            // Sums the final lengths. This is the denominator FileTransferHandler uses for overall
            // progress.
            totalLength += urlItem.getLength();
        }
        PBFirmware.FwUpdateInfo fwUpdateInfo = builder.build();
        // onStart fires before the request, so listeners hear about the start even if the request
        // fails.
        callback.sendStartMessage();
        // urlList is passed as is. The item order here is the order files are later sent and the
        // order used for resume mapping.
        PbApi.firmwareUpdateStart(device, fwUpdateInfo,
                new FirmwareStartCallback(otaManager, urlList, callback, device, totalLength));
    }

}
