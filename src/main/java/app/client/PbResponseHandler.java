/*
 * Sends a list of response RbpMsg frames to the device one at a time on a Looper thread. Each what
 * 1 dispatch logs the frame at messageIndex, passes its bytes and the device token to
 * PbClient.submitBase64Request, and writes the result with a PbSequenceCallback. That callback
 * advances messageIndex and posts what 1 again until every frame is written, then reports success
 * to the caller. There is no response timeout here, unlike PbRequestHandler.
 */
package app.client;

import app.crypto.EncryptionMode;
import app.protocol.request.IndexedRequest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ExceptionUtils;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

import java.util.List;
import java.util.UUID;

public class PbResponseHandler extends Handler {
    /**
     * Shared with PbSequenceCallback, which increments it after each successful write; this class
     * only reads it.
     */
    public int messageIndex = 0;
    public final PbClient client;
    public final List<PBRbp.RbpMsg> messages;
    public final EncryptionMode connection;
    public final IndexedRequest request;
    public final UUID serviceUuid;
    public final UUID characteristicUuid;
    public final AsyncProtocolCallback callback;

    public PbResponseHandler(PbClient client, Looper looper, List<PBRbp.RbpMsg> messages, EncryptionMode connection, IndexedRequest request, UUID serviceUuid, UUID characteristicUuid, AsyncProtocolCallback callback) {
        super(looper);
        this.client = client;
        this.messages = messages;
        this.connection = connection;
        this.request = request;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Because dispatchMessage is overridden, only what 1 is acted on and posted Runnables are
        // not run.
        switch (msg.what) {
            // send the current message to the device
            case 1: {
                PBRbp.RbpMsg message = messages.get(messageIndex);
                try {
                    // getRes and its fields are read only for logging; any exception is caught so
                    // the frame is still sent.
                    PBRbp.RbpMsg_Res res = message.getRes();
                    BleLogger.i("acme-wa-PbClient", "doPbResponseReal rbp.cmd:" + message.getCmd() + " rbp.sessionId:" + message.getSessionId() + " rbp.sn:" + res.getSn() + " rbp.total:" + res.getTotal() + " rbp.code:" + res.getCode());
                } catch (Exception e) {
                    BleLogger.e("acme-wa-PbClient", "doPbResponseReal Exception:" + ExceptionUtils.getStackMessage(e));
                }
                PbClient.submitBase64Request(client, connection, message.toByteArray(), request.device.getToken(), new AsyncBleCallback<byte[], BleError>() {
                    @Override
                    public void onSuccess(byte[] content) {
                        // This path uses the sendRequest overload with an extra true argument,
                        // while PbRequestHandler and PbWriteHandler use the four-argument one.
                        request.device.sendRequest(serviceUuid, characteristicUuid, content, true, new PbSequenceCallback(PbResponseHandler.this));
                    }

                    @Override
                    public void onFailure(BleError error) {
                        // A failure to prepare the bytes ends the sequence, because nothing posts
                        // what 1 again, so later frames are never sent.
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
