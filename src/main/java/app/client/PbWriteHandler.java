/*
 * Writes a list of request frames to the device in order, without waiting for any reply. Each what
 * 1 dispatch logs the frame at messageIndex and passes its serialized bytes and the device token
 * to PbClient.submitBase64Request. It then writes the returned bytes to the given service and
 * characteristic with a PbWriteCallback. That callback advances messageIndex and posts what 1
 * until every frame is sent, so the whole list is covered by posting what 1 once with messageIndex
 * at 0.
 */
package app.client;

import app.crypto.EncryptionMode;
import app.protocol.request.ProtocolRequest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ExceptionUtils;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

import java.util.List;
import java.util.UUID;

public class PbWriteHandler extends Handler {
    /**
     * Advanced only by PbWriteCallback after each successful write; this class reads it to pick
     * the frame.
     */
    public int messageIndex = 0;
    public final PbClient client;
    public final List<PBRbp.RbpMsg> messages;
    public final EncryptionMode connection;
    public final PbDevice device;
    public final ProtocolRequest request;
    public final UUID serviceUuid;
    public final UUID characteristicUuid;
    public final AsyncProtocolCallback callback;

    public PbWriteHandler(PbClient client, Looper looper, List<PBRbp.RbpMsg> messages, EncryptionMode connection, PbDevice device, ProtocolRequest request, UUID serviceUuid, UUID characteristicUuid, AsyncProtocolCallback callback) {
        super(looper);
        this.client = client;
        this.messages = messages;
        this.connection = connection;
        this.device = device;
        this.request = request;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            // send the current message to the device
            case 1: {
                PBRbp.RbpMsg message = messages.get(messageIndex);
                // The request part is read only for the log line; the frame is sent whether or not
                // it is present.
                PBRbp.RbpMsg_Req req = message.getReq();
                if (req != null) {
                    try {
                        BleLogger.i("acme-wa-PbClient", "doPbRequestWithoutResponseReal RbpMsg_Req rbp.cmd:" + message.getCmd() + " rbp.sessionId:" + message.getSessionId() + " rbp.sn:" + req.getSn() + " rbp.total:" + req.getTotal());
                    } catch (Exception e) {
                        BleLogger.e("acme-wa-PbClient", "doPbRequestWithoutResponseReal Exception:" + ExceptionUtils.getStackMessage(e));
                    }
                }
                PbClient.submitBase64Request(client, connection, message.toByteArray(), device.getToken(), new AsyncBleCallback<byte[], BleError>() {
                    @Override
                    public void onSuccess(byte[] content) {
                        // The write uses request.device, while the token above comes from the
                        // device field.
                        request.device.sendRequest(serviceUuid, characteristicUuid, content, new PbWriteCallback(PbWriteHandler.this));
                    }

                    @Override
                    public void onFailure(BleError error) {
                        // A failure to prepare the bytes reports the error and ends the sequence,
                        // because nothing posts what 1 again.
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
                break;
            }
        }
    }

}
