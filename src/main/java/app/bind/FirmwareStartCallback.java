/*
 * Receives the device's reply to an update-start request and works out where the transfer should
 * resume. The reported transferred byte count is mapped onto the item list to find the first
 * unfinished file and the offset inside it. If every item is already covered, success is reported
 * at once. Otherwise a FileTransferHandler on the current thread's looper is created and started
 * with message 1. The fields are read directly by that handler while it runs.
 */
package app.bind;

import android.os.Looper;

import com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.entity.PBFirmware;

import java.util.List;

public class FirmwareStartCallback extends AsyncProtocolCallback {

    public final WatchOtaManager otaManager;
    public final List items;
    public final AsyncBleCallback callback;
    public final WatchDevice device;
    /**
     * Sum of all item lengths, used as the denominator for overall progress.
     */
    public final int totalLength;

    public FirmwareStartCallback(WatchOtaManager otaManager, List items, AsyncBleCallback callback, WatchDevice device, int totalLength) {
        this.otaManager = otaManager;
        this.items = items;
        this.callback = callback;
        this.device = device;
        this.totalLength = totalLength;
    }

    @Override
    public void onFailure(BleError error) {
        if (callback != null) {
            callback.sendFailureMessage(error);
        }
    }

    @Override
    public void onSuccess(Object result) {
        int transferedLength = ((PBFirmware.FwUpdateStartResult) result).getTransferedLength();
        BleLogger.i("ralvalia-wa-ota", "OtaManager.startOtaReal transferredLength:" + transferedLength);
        int startOffset = 0;
        int itemIndex = 0;
        int transferredFlag = 0;
        // Walks cumulative item lengths. With lengths 300, 500 and 200 and 600 bytes transferred:
        // 300 < 600 continues; then 800 > 600 gives item 1 with startOffset 500 − 200 = 300. With
        // 800 transferred, the equality case moves to item 2 at offset 0.
        for (int i = 0; i < items.size(); i++) {
            transferredFlag += ((FirmwareUpdateInfo.UpdateItem) items.get(i)).getLength();
            if (transferredFlag < transferedLength) {
                continue;
            }
            if (transferredFlag == transferedLength) {
                itemIndex = i + 1;
                break;
            }
            startOffset =
                    ((FirmwareUpdateInfo.UpdateItem) items.get(i)).getLength() - (transferredFlag - transferedLength);
            itemIndex = i;
            break;
        }
        // An empty list also lands here, because itemIndex stays 0.
        if (itemIndex >= items.size()) {
            BleLogger.i("ralvalia-wa-ota", "OtaManager.startOtaReal all item is transferred");
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }
        // sentBytes starts at the device's count so that progress includes bytes sent earlier. The
        // calling thread must have a Looper for the handler.
        FileTransferHandler fileTransferHandler = new FileTransferHandler(this, Looper.myLooper(), itemIndex, startOffset, transferedLength);
        fileTransferHandler.sendEmptyMessage(1);
    }

}
