/*
 * Sends the files of one firmware update to the device one at a time, on the looper the handler is
 * built with, starting from a resume position. Message 1 transfers the item at itemIndex,
 * beginning at offset. Each successful file moves to the next item with offset 0 and posts message
 * 1 again. When the last item is done, the outer callback gets success. Progress and update events
 * are rescaled to the whole update and forwarded to the callback that FirmwareStartCallback holds,
 * which also supplies the items, device, manager and total length.
 */
package app.bind;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo;
import com.ralvalia.ble.common.utils.FileUtil;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.pb.PbApi;

import java.io.File;

public class FileTransferHandler extends Handler {

    public final FirmwareStartCallback startCallback;

    /**
     * Index in startCallback.items of the file being sent. It goes up by one after each file
     * succeeds.
     */
    public int itemIndex;

    /**
     * Byte position inside the current file to resume from. Only the first file sent can have a
     * nonzero value, since it is reset to 0 after each success.
     */
    public int offset;

    /**
     * Bytes of the whole update already on the device, counting finished files and the resumed
     * part of the current one. Progress is measured from this base.
     */
    public int sentBytes;

    public FileTransferHandler(FirmwareStartCallback startCallback, Looper looper, int itemIndex, int offset, int sentBytes) {
        super(looper);
        this.startCallback = startCallback;
        this.itemIndex = itemIndex;
        this.offset = offset;
        this.sentBytes = sentBytes;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Only message 1 is acted on. Because dispatchMessage is overridden without calling super,
        // handleMessage and any Runnable posted here are never run.
        if (msg.what == 1) {
            FirmwareUpdateInfo.UpdateItem singleOtaItem =
                    (FirmwareUpdateInfo.UpdateItem) startCallback.items.get(itemIndex);
            WatchOtaManager manager = startCallback.otaManager;
            PbDevice device = startCallback.device;
            // Keeps this file's resume position in a local variable, separate from the offset
            // field that onSuccess resets.
            int startBytes = offset;
            final AsyncBleCallback<Void, BleError> bleCallback = new AsyncBleCallback<Void, BleError>() {

                @Override
                public void onUpdate(Bundle param) {
                    if (startCallback.callback != null && param != null) {
                        // Adds the byte count of the whole update under key_length before
                        // forwarding the bundle. A null bundle is dropped.
                        param.putFloat("key_length", startCallback.totalLength);
                        startCallback.callback.sendUpdateMessage(param);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // Scales the per-file fraction to the whole update. With sentBytes 1000, a
                    // 400-byte file resumed at offset 100, progress 0.5 and a total of 2000, the
                    // result is (1000 + 0.5 × 300) / 2000 = 0.575.
                    float newProgress =
                            (sentBytes + progress * (singleOtaItem.getLength() - offset) * 1.0f) / startCallback.totalLength;
                    if (startCallback.callback != null) {
                        startCallback.callback.sendProgressMessage(newProgress);
                    }
                }

                @Override
                public void onSuccess(Void result) {
                    // Adds only the part sent in this round, the file length minus the resume
                    // offset, because the bytes before offset were already counted in sentBytes.
                    sentBytes += (singleOtaItem.getLength() - offset);
                    itemIndex++;
                    offset = 0; // 下一个文件的偏移量肯定是 0
                    if (itemIndex < startCallback.items.size()) {
                        // More files remain, so the next one is sent after a 500 ms pause through
                        // the same message 1 path.
                        sendEmptyMessageDelayed(1, 500);
                    } else {
                        if (startCallback.callback != null) {
                            startCallback.callback.sendSuccessMessage(null);
                        }
                    }
                }

                @Override
                public void onFailure(BleError error) {
                    if (startCallback.callback != null) {
                        startCallback.callback.sendFailureMessage(error);
                    }
                }
            };
            BleLogger.i("ralvalia-wa-ota", "OtaManager.transferSingleFile ralvalia_did:" + device.getDid() + " fwId:"
                    + singleOtaItem.getId() + " len:" + singleOtaItem.getLength() + " startBytes:" + startBytes
                    + " singleOtaItem.mLocalPath:" + singleOtaItem.getLocalPath());
            // A missing file stops here and reports a failure.
            if (!new File(singleOtaItem.getLocalPath()).exists()) {
                BleLogger.e("ralvalia-wa-ota", "OtaManager.transferSingleFile local ota file is not exists");
                bleCallback.sendFailureMessage(new BleError(-1, "local ota file is not exists"));
                return;
            }
            byte[] transferFileBytes = FileUtil.readFile(singleOtaItem.getLocalPath());
            // resume: only send the part of the file that was not transferred yet
            if (startBytes != 0) {
                // For a 400-byte file resumed at 100, remainLength is 300 and bytes 100 to 399 are
                // copied. The bound check makes sure startBytes + remainLength fits inside the
                // bytes that were read.
                int remainLength = singleOtaItem.getLength() - startBytes;
                if (transferFileBytes == null || startBytes < 0 || remainLength < 0
                        || startBytes > transferFileBytes.length - remainLength) {
                    BleLogger.e("ralvalia-wa-ota", "OtaManager.transferSingleFile invalid startBytes:" + startBytes);
                    bleCallback.sendFailureMessage(new BleError(-1, "invalid transfer offset"));
                    return;
                }
                byte[] remainBytes = new byte[remainLength];
                System.arraycopy(transferFileBytes, startBytes, remainBytes, 0, remainLength);
                transferFileBytes = remainBytes;
            }
            // Also catches a read that returned null when startBytes is 0.
            if (ByteUtil.isEmpty(transferFileBytes)) {
                BleLogger.e("ralvalia-wa-ota", "OtaManager.transferSingleFile transferFileBytes is empty");
                bleCallback.sendFailureMessage(new BleError(-1, "transfer file bytes is null"));
                return;
            }
            // Sends only the bytes not yet on the device. bleCallback is handed to OtaCallback
            // together with the manager.
            PbApi.firmwareUpdateFile(device, transferFileBytes, new OtaCallback(manager, bleCallback));
        }
    }

}
