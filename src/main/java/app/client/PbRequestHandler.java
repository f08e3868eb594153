/*
 * Drives one request session to a device on a Looper thread. Message 1 takes the RbpMsg at
 * messageIndex, logs its command, and passes its serialized bytes and the device token to
 * PbClient.submitBase64Request. On success, the returned bytes are written to the given service
 * and characteristic with a ChunkWriteCallback. Message 2 is the response deadline: while a what 2
 * entry is still queued, a result may be reported, and PbResponseWaitCallback checks the same
 * queue state. When it fires for the session that is still current in the client, the request is
 * cancelled, the queue is emptied and the caller gets error 27.
 */
package app.client;

import app.crypto.EncryptionMode;
import app.protocol.request.SessionRequest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ExceptionUtils;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.pb.entity.PBProperty;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

import java.util.List;
import java.util.UUID;

public class PbRequestHandler extends Handler {
    /**
     * Index into messages of the frame the next what 1 dispatch sends; it starts at 0 and is only
     * read in this class.
     */
    public int messageIndex = 0;
    public final PbClient client;
    public final List<PBRbp.RbpMsg> messages;
    public final SessionRequest request;
    public final EncryptionMode connection;
    public final PbDevice device;
    public final UUID serviceUuid;
    public final UUID characteristicUuid;
    public final AsyncProtocolCallback callback;
    public final int sendMode;
    public int retryCount = 0;

    /**
     * The handler is bound to looper, so every dispatch runs on that looper's thread; the messages
     * list is kept by reference, not copied here.
     */
    public PbRequestHandler(PbClient client, Looper looper, List<PBRbp.RbpMsg> messages, SessionRequest request, EncryptionMode connection, PbDevice device, UUID serviceUuid, UUID characteristicUuid, AsyncProtocolCallback callback, int sendMode) {
        super(looper);
        this.client = client;
        this.messages = messages;
        this.request = request;
        this.connection = connection;
        this.device = device;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.callback = callback;
        this.sendMode = sendMode;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            // send the current message to the device
            case 1: {
                // get throws IndexOutOfBoundsException if messageIndex has reached
                // messages.size(), so whoever posts what 1 must keep the index in range.
                PBRbp.RbpMsg rbp = messages.get(messageIndex);
                PBRbp.RbpMsg message = rbp;
                PBRbp.RbpMsg_Req req = rbp.getReq();
                if (req != null) {
                    // The block below only builds a log line; a parse failure of request.data is
                    // caught and logged, and the frame is still sent.
                    try {
                        if (message.getCmd() == PBRbp.CMD.PROP_GET) {
                            // request.data is parsed as PropGetParam only to list the requested
                            // property IDs in the log.
                            PBProperty.PropGetParam body = PBProperty.PropGetParam.parseFrom(request.data);
                            List<PBProperty.PROP_ID> propIdList = body.getPropIdList();
                            // For IDs A and B the loop gives " [A,B]": the first ID gets no comma
                            // and each later one is prefixed with one; an empty list gives " []".
                            String idList = " [";
                            for (int i = 0; i < propIdList.size(); i++) {
                                if (i == 0) {
                                    idList = idList + propIdList.get(i);
                                } else {
                                    idList = idList + "," + propIdList.get(i);
                                }
                            }
                            idList = idList + "]";
                            BleLogger.i("acme-wa-PbClient", "doPbRequestReal RbpMsg_Req rbp.cmd:" + message.getCmd() + idList + " rbp.sessionId:" + message.getSessionId() + " rbp.sn:" + req.getSn() + " rbp.total:" + req.getTotal());
                        } else if (message.getCmd() == PBRbp.CMD.PROP_SET) {
                            // For PROP_SET the single property ID is logged in brackets in place
                            // of a list.
                            PBProperty.PropSetParam body = PBProperty.PropSetParam.parseFrom(request.data);
                            BleLogger.i("acme-wa-PbClient", "doPbRequestReal RbpMsg_Req rbp.cmd:" + message.getCmd() + " [" + body.getPropId() + "]" + " rbp.sessionId:" + message.getSessionId() + " rbp.sn:" + req.getSn() + " rbp.total:" + req.getTotal());
                        } else {
                            BleLogger.i("acme-wa-PbClient", "doPbRequestReal RbpMsg_Req rbp.cmd:" + message.getCmd() + " rbp.sessionId:" + message.getSessionId() + " rbp.sn:" + req.getSn() + " rbp.total:" + req.getTotal());
                        }
                    } catch (Exception exception) {
                        BleLogger.e("acme-wa-PbClient", "doPbRequestReal Exception:" + ExceptionUtils.getStackMessage(exception));
                    }
                }
                // The whole frame is serialized with toByteArray; the ChunkWriteCallback receives
                // both this handler and the frame being sent.
                PbClient.submitBase64Request(client, connection, message.toByteArray(), device.getToken(), new AsyncBleCallback<byte[], BleError>() {
                    @Override
                    public void onSuccess(byte[] content) {
                        request.device.sendRequest(serviceUuid, characteristicUuid, content, new ChunkWriteCallback(PbRequestHandler.this, message));
                    }

                    @Override
                    public void onFailure(BleError error) {
                        // A preparation failure is reported only while the what 2 timeout is still
                        // queued. If the timeout already fired or a result was delivered, the
                        // caller has been told and this error is dropped. Removing the timeout
                        // first stops it from reporting a second failure.
                        if (!PbRequestHandler.this.hasMessages(2)) {
                            return;
                        }
                        PbRequestHandler.this.removeMessages(2);
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
                break;
            }
            // waiting for the response timed out
            case 2: {
                BleLogger.e("acme-wa-PbClient", "doPbRequestReal MSG_WAIT_RESPONSE_TIMEOUT " + (client.currentRecord != null));
                // With no current record in the client, the timeout is logged but nothing is
                // cancelled or reported.
                if (client.currentRecord != null) {
                    // A timeout belonging to a session other than the client's current one returns
                    // without cancelling, so the current request keeps running.
                    if (request.sessionId != client.currentRecord.sessionId) {
                        BleLogger.e("acme-wa-PbClient", "receiveRbResponse wrong rbp.sessionId=" + request.sessionId + "  current.sessionId=" + client.currentRecord.sessionId);
                        return;
                    }
                    client.cancelRequest();
                    // This also drops the what==2 entry, so a response arriving later fails the
                    // hasMessages(2) check in PbResponseWaitCallback and is not delivered after this
                    // failure.
                    PbRequestHandler.this.removeCallbacksAndMessages(null);
                    if (callback != null) {
                        // Error code 27 is the one this handler uses for a response that never
                        // arrived.
                        callback.sendFailureMessage(new BleError(27, "wait pb response timeout"));
                    }
                }
                break;
            }
        }
    }
}
