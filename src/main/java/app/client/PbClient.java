/*
 * Queues protobuf commands for a BLE watch and dispatches them in order from a dedicated looper
 * thread. sendPbRequest checks the connection, enqueues a SessionRequest, and uses tryStartSending
 * so that only the caller that flips the sending flag posts message 1000. RequestHandler then
 * takes the head of recordQueue as currentRecord, splits its payload into RbpMsg packets and hands
 * them to a per-request write handler. Replies come through receiveRbResponse, which gathers
 * chunks in responseChunks until all have arrived and reports through the request's inner
 * callback. onDisconnect and resetStatus fail and drop queued work and clear the flag so the next
 * request restarts dispatch.
 */
package app.client;

import app.crypto.EncryptionMode;
import app.crypto.EncryptTask;
import app.protocol.request.IndexedRequest;
import app.protocol.request.ProtocolRequest;
import app.protocol.request.SessionRequest;

import android.os.Looper;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.ralvalia.ble.common.stack.Base64Coder;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.common.thread.MessageHandlerThread;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BaseHandler;
import com.ralvalia.ble.connector.handler.BleThreadPool;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.ble.connector.utils.ExceptionUtils;
import com.ralvalia.ble.transfer.device.BleDevice;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;
import com.ralvalia.watch.protocol.pb.error.DeviceError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PbClient {


    /**
     * Guards only the sending flag. It is a different monitor from the one the synchronized
     * methods use, so the looper thread can flip the flag without holding the PbClient lock.
     */
    public final Object lock = new Object();
    /**
     * True from the moment a caller wins tryStartSending until the looper finds recordQueue empty
     * or resetStatus clears it. It is read and written only while holding lock.
     */
    public boolean sending = false;


    /**
     * The request the looper thread last took from recordQueue, whose sessionId receiveRbResponse
     * matches replies against. It is null after removeCurrentRequest or when the last poll found
     * the queue empty.
     */
    public ProtocolRequest<Object, BleError> currentRecord;
    /**
     * Holds SessionRequests parked while the device reports data syncing. resetStatus fails and
     * clears them.
     */
    public final Queue<ProtocolRequest> waitingPbRequestQueue = new ConcurrentLinkedQueue<>();
    public RequestHandler handler;
    /**
     * FIFO of requests ready to send; each message 1000 polls one request from it on the looper
     * thread.
     */
    public Queue<ProtocolRequest> recordQueue;
    /**
     * Holds the reply chunks of the current SessionRequest keyed by sn. A repeated sn replaces its
     * entry, so the size reaches total only once every distinct sn has arrived.
     */
    public Map<Integer, ByteString> responseChunks;


    /**
     * The worker thread is started before the handler is created because the handler is bound to
     * that thread's looper; every message 1000 dispatch therefore runs on this one thread.
     */
    public PbClient() {
        MessageHandlerThread mMessageHandlerThread = new MessageHandlerThread("PbClient-worker");
        mMessageHandlerThread.start();
        handler = new RequestHandler(this, mMessageHandlerThread.getLooper());
        recordQueue = new ConcurrentLinkedQueue<>();
        responseChunks = new ConcurrentHashMap<>();
    }

    /**
     * Decodes the Base64 public key and runs encryption on the BLE thread pool. EncryptTask is
     * given a ForwardingBleCallback, which takes the encrypted bytes on to the CRC step and passes
     * failures straight to callback.
     */
    public static void submitBase64Request(PbClient client, EncryptionMode crypto, byte[] pbRequestData, String pubKey, AsyncBleCallback callback) {
        byte[] pub_key = Base64Coder.decode(pubKey);
        ForwardingBleCallback forwardingCallback = new ForwardingBleCallback(client, callback);
        EncryptTask encryptTask = new EncryptTask(crypto, pub_key, pbRequestData, forwardingCallback);
        BleThreadPool.get().submit(encryptTask);
    }


    /**
     * Drops the in-flight record, logging -1 when none is set. After this, receiveRbResponse
     * ignores any late replies.
     */
    public final synchronized void removeCurrentRequest() {
        BleLogger.d("ralvalia-wa-PbClient", "removeCurrentRequest sessionId:" + (currentRecord == null ? -1 : currentRecord.sessionId));
        currentRecord = null;
    }


    /**
     * Removes every pending message on the request handler, including a queued message 1000. When
     * e is non-null it fails each request in both queues with e; passing null empties them
     * silently. currentRecord is not touched, which is why onDisconnect clears it separately.
     */
    public synchronized void resetStatus(BleError e) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (e != null) {
            BleLogger.e("ralvalia-wa-PbClient", "resetStatus waitingQueue=" + waitingPbRequestQueue.size() + " recordQueue=" + recordQueue.size());
            for (ProtocolRequest pbRequest : waitingPbRequestQueue) {
                AsyncProtocolCallback callback = pbRequest.callback;
                if (callback != null) {
                    callback.sendFailureMessage(e);
                }
            }
            for (ProtocolRequest pbRequest : recordQueue) {
                AsyncProtocolCallback callback = pbRequest.callback;
                if (callback != null) {
                    callback.sendFailureMessage(e);
                }
            }
        }

        recordQueue.clear();
        waitingPbRequestQueue.clear();
        responseChunks.clear();
        // Clearing the flag lets the next sendPbRequest win tryStartSending and post a fresh
        // message 1000 in place of the one removed above.
        synchronized (lock) {
            sending = false;
        }
    }


    /**
     * Atomic test-and-set that returns the previous value. False means this caller has just
     * claimed the sender role and must post message 1000; true means dispatch is already running.
     */
    public final boolean tryStartSending() {
        synchronized (lock) {
            boolean isSending = sending;
            if (!isSending) {
                sending = true;
            }
            return isSending;
        }
    }

    /**
     * Splits query into RbpMsg request packets of at most perReqLen bytes, each tagged with cmd,
     * sessionId, total and its own sn. perReqLen must be positive for the split to make sense.
     */
    public final List<PBRbp.RbpMsg> buildMessages(PBRbp.CMD cmd, int sessionId, byte[] query, int perReqLen) {
        List<PBRbp.RbpMsg> rbpMsgs = new ArrayList<>();
        // Null or empty data still yields one packet with total 1 and no value, so a command
        // without a body is still sent.
        if (ByteUtil.isEmpty(query)) {
            PBRbp.RbpMsg.Builder builder = PBRbp.RbpMsg.newBuilder();
            builder.setProtocolVer(1);
            builder.setCmd(cmd);
            builder.setSessionId(sessionId);
            PBRbp.RbpMsg_Req.Builder reqBuilder = PBRbp.RbpMsg_Req.newBuilder();
            reqBuilder.setTotal(1);
            builder.setReq(reqBuilder.build());
            rbpMsgs.add(builder.build());
        } else {
            //split
            int allLen = query.length;
            // For example, 250 bytes with perReqLen 100 gives total 3. The loop passes bounds
            // 0..99 and 100..199, and the last packet takes 200..249, whatever remains.
            int total = (int) Math.ceil(allLen * 1.0 / perReqLen);
            for (int sn = 0; sn < total; sn++) {
                PBRbp.RbpMsg.Builder builder = PBRbp.RbpMsg.newBuilder();
                builder.setProtocolVer(1);
                builder.setCmd(cmd);
                builder.setSessionId(sessionId);
                PBRbp.RbpMsg_Req.Builder reqBuilder = PBRbp.RbpMsg_Req.newBuilder();
                reqBuilder.setTotal(total);
                reqBuilder.setSn(sn);
                if (sn < total - 1) {
                    reqBuilder.setVal(ByteString.copyFrom(ByteUtil.getBytes(query, perReqLen * sn, perReqLen * (sn + 1) - 1)));
                } else {
                    reqBuilder.setVal(ByteString.copyFrom(ByteUtil.getBytes(query, perReqLen * sn, allLen - 1)));
                }
                builder.setReq(reqBuilder.build());
                rbpMsgs.add(builder.build());
            }
        }
        return rbpMsgs;
    }


    /**
     * Only asks the current record's device transfer to cancel; currentRecord and both queues are
     * left as they are.
     */
    public synchronized void cancelRequest() {
        if (currentRecord != null) {
            BleLogger.e("ralvalia-wa-PbClient", "cancelRequest sessionId:" + currentRecord.sessionId);
            BleDevice device = currentRecord.device;
            if (device != null && device.getBleTransfer() != null) {
                device.getBleTransfer().cancelRequest();
            }
        }
    }


    /**
     * error must be non-null whenever a SessionRequest with an inner callback is current, because
     * its code, detail code and message are copied.
     */
    public synchronized void onDisconnect(BleError error) {
        BleLogger.e("ralvalia-wa-PbClient", "onDisconnect error=" + error);
        // Only the in-flight SessionRequest is failed here, with its cmd appended to the message.
        // Queued requests are failed by resetStatus below.
        if (currentRecord instanceof SessionRequest) {
            SessionRequest pbRequest = (SessionRequest) currentRecord;
            if (pbRequest.innerCallback != null) {
                BleError cmdError = new BleError(error.getCode(), error.getDetailCode(), error.getMessage() + "[" + pbRequest.cmd + "]");
                pbRequest.innerCallback.sendFailureMessage(cmdError);
            }
        }
        // cancelRequest reads currentRecord to find the device, so it has to run before
        // removeCurrentRequest clears it.
        cancelRequest();
        removeCurrentRequest();
        resetStatus(error);
    }

    /**
     * Fails the command with error 5 when the device is not ready; otherwise it enqueues the
     * command and starts dispatch if none is running.
     */
    public <T, E extends BleError> void sendPbRequest(PbDevice device, PBRbp.CMD cmd, byte[] query, EncryptionMode crypto, SessionRequest.ResultConverter<T> converter, AsyncProtocolCallback<T, E> callback) {
        synchronized (this) {
            synchronized (this) {
                boolean connectState = false;
                // RC4 requests need a logged-in device; every other mode only needs a connection.
                if (crypto == EncryptionMode.RC4) {
                    connectState = device.isLogin();
                } else {
                    connectState = device.isConnected();
                }
                if (connectState) {
                    SessionRequest<T, E> pbRequest = new SessionRequest<>();
                    pbRequest.device = device;
                    pbRequest.cmd = cmd;
                    pbRequest.data = query;
                    pbRequest.encryption = crypto;
                    pbRequest.converter = converter;
                    pbRequest.callback = callback;
                    // While the device is syncing data, every command except DEV_UPLOAD_DATA_START
                    // is parked in waitingPbRequestQueue instead of recordQueue.
                    if (device.isDataSyncing()) {
                        if (cmd != PBRbp.CMD.DEV_UPLOAD_DATA_START) {
                            BleLogger.i("ralvalia-wa-PbClient", "sendPbRequest device is dataSyncing and add to waitingPbRequestQueue:" + cmd);
                            waitingPbRequestQueue.add(pbRequest);
                            return;
                        }
                    }
                    recordQueue.add(pbRequest);
                    // Only the caller that flips sending from false posts message 1000; otherwise
                    // the request simply waits in recordQueue.
                    if (!tryStartSending()) {
                        handler.sendEmptyMessage(1000);
                    } else {
                        BleLogger.d("ralvalia-wa-PbClient", "sendPbRequest current is sending: " + cmd);
                    }
                } else {
                    BleLogger.e("ralvalia-wa-PbClient", "sendPbRequest device is not connected, cmd=" + cmd + "  crypto=" + crypto);
                    if (callback != null) {
                        BleError error = new BleError(5, "device is not connected");
                        callback.sendFailureMessage(error);
                    }
                }
            }
        }
    }


    /**
     * Accepts one reply chunk for the current SessionRequest. Once all total chunks are present,
     * it decodes the merged payload and reports through innerCallback. A chunk is dropped if it
     * belongs to another session or to a non-session record, arrives after completion, or has an
     * sn outside 0..total-1.
     */
    public synchronized void receiveRbResponse(PBRbp.RbpMsg rbpMsg) {
        BleLogger.d("ralvalia-wa-PbClient", "receiveRbResponse rbpMsg:" + rbpMsg.toString());
        if (currentRecord == null) {
            BleLogger.e("ralvalia-wa-PbClient", "receiveRbResponse currentPbRecord is null and return");
            return;
        }
        if (!(currentRecord instanceof SessionRequest)) {
            BleLogger.e("ralvalia-wa-PbClient", "receiveRbResponse currentPbRecord(" + currentRecord.sessionId + ") is not PbRequest and return");
            return;
        }
        if (rbpMsg.getSessionId() != currentRecord.sessionId) {
            BleLogger.e("ralvalia-wa-PbClient", "receiveRbResponse wrong rbp.sessionId " + rbpMsg.getSessionId() + " " + currentRecord.sessionId);
            return;
        }
        SessionRequest sessionRequest = (SessionRequest) currentRecord;
        if (sessionRequest.finished) {
            BleLogger.e("ralvalia-wa-PbClient", "receiveRbResponse isReceiveResponse already and return " + "rbp.sessionId=" + rbpMsg.getSessionId() + " current=" + currentRecord.sessionId);
            return;
        }
        PBRbp.RbpMsg_Res rbpRes = rbpMsg.getRes();
        int total = rbpRes.getTotal();
        int sn = rbpRes.getSn();
        // A total of 0 rejects every sn, so a reply with that total never completes.
        if (sn < 0 || sn >= total) {
            BleLogger.e("ralvalia-wa-PbClient", "receiveRbResponse invalid sn:" + sn + " total:" + total);
            return;
        }
        ByteString byteString = rbpRes.getVal();
        // Example with total 3: after sn 0 and sn 2 are stored the request keeps waiting, a second
        // sn 2 only replaces its entry, and the request completes when sn 1 arrives.
        responseChunks.put(sn, byteString);
        if (responseChunks.size() == total) {
            // only mark the response as received once every chunk has arrived
            sessionRequest.finished = true;
            ByteString merged = mergeRbpRes(responseChunks);
            // finished is already set at this point, so if merging fails the request stays
            // completed and later chunks are dropped without any callback.
            if (merged == null) {
                BleLogger.e("ralvalia-wa-PbClient", "receiveRbResponse mergedPbBytes is null rbp.cmd:" + rbpMsg.getCmd());
                return;
            }
            // The code is read from the chunk that completed the set, not from sn 0.
            int code = rbpRes.getCode();
            PBRbp.CMD cmd = rbpMsg.getCmd();
            if (code == 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("receiveRbResponse success" +
                        " RbpMsg{cmd=" + rbpMsg.getCmd() + "  sessionId=" + rbpMsg.getSessionId() + "  Res.code=" + rbpMsg.getRes().getCode() + "}");
                Object result = null;
                try {
                    // Without a converter, result stays null and success is still reported with
                    // null.
                    if (sessionRequest.converter != null) {
                        result = sessionRequest.converter.convert(merged);
                        if (result instanceof Message) {
                            builder.append("\nRbpMsg_Res.content=\n" + result + "\n\n");
                        } else if (result instanceof ByteString) {
                            ByteString bytesPb = (ByteString) result;
                            builder.append("\nRbpMsg_Res.content=\n" + ByteUtil.byteToString(bytesPb.toByteArray()) + "\n\n");
                        } else {
                            builder.append("\nRbpMsg_Res.content=\n" + result + "\n\n");
                        }
                    }
                    BleLogger.i("ralvalia-wa-PbClient", builder.toString());
                    if (sessionRequest.innerCallback != null) {
                        sessionRequest.innerCallback.sendSuccessMessage(result);
                    }
                } catch (Exception e) {
                    String msg = ExceptionUtils.getStackMessage(e);
                    BleLogger.e("ralvalia-wa-PbClient", "onResponseCallback parse rbp.cmd:" + cmd + " Exception:" + msg);
                    if (sessionRequest.innerCallback != null) {
                        BleError bleError = new BleError(34, "protobuf parse fail " + e);
                        sessionRequest.innerCallback.sendFailureMessage(bleError);
                    }
                }
            } else {
                // A non-zero code is logged and reported as a DeviceError built from that code.
                BleError deviceError = new DeviceError(code);
                BleLogger.e("ralvalia-wa-PbClient", "onResponseCallback fail: RbpMsg_Res[" +
                        "cmd=" + cmd + "" +
                        "  sessionId=" + rbpMsg.getSessionId() + "" +
                        "   code=" + code + "" +
                        "   msg=" + deviceError.getMessage() + "]");
                if (sessionRequest.innerCallback != null) {
                    DeviceError error = new DeviceError(code);
                    sessionRequest.innerCallback.sendFailureMessage(error);
                }
            }
        }
    }

    /**
     * Rebuilds the payload in sn order: each key becomes an array index, and an out-of-range key
     * or a gap returns null. Example: chunks of 100, 100 and 50 bytes for sn 0..2 give a 250-byte
     * result, with the chunks copied at offsets 0, 100 and 200.
     */
    private ByteString mergeRbpRes(Map<Integer, ByteString> map) {
        if (map != null && map.size() > 0) {
            int length = 0;
            ByteString[] bytes = new ByteString[map.size()];
            for (Map.Entry<Integer, ByteString> integerByteStringEntry : map.entrySet()) {
                Integer seq = integerByteStringEntry.getKey();
                ByteString value = integerByteStringEntry.getValue();
                if (seq == null || seq < 0 || seq >= bytes.length) {
                    return null;
                }
                bytes[seq] = value;
            }
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] != null) {
                    length += bytes[i].size();
                } else {
                    return null;
                }
            }
            byte[] result = new byte[length];
            int index = 0;
            for (int j = 0; j < bytes.length; j++) {
                ByteUtil.copy(result, bytes[j].toByteArray(), index, 0);
                index += bytes[j].size();
            }
            return ByteString.copyFrom(result);
        }
        return null;
    }

    /**
     * Runs on the PbClient-worker looper. Message 1000 takes the next queued request and builds
     * packets and a write handler according to its type, or clears sending when the queue is
     * empty.
     */
    public static class RequestHandler extends BaseHandler<PbClient> {

        public RequestHandler(PbClient outer, Looper looper) {
            super(outer, looper);
        }

        @Override
        public void handleMessage(PbClient outer, android.os.Message msg) {
            if (msg.what == 1000) {
                // currentRecord is replaced even when the poll returns null, so an empty queue
                // also clears it.
                ProtocolRequest current = outer.recordQueue.poll();
                outer.currentRecord = current;
                if (current != null) {
                    if (current instanceof SessionRequest) {
                        SessionRequest pbRequest = (SessionRequest) current;
                        BleLogger.d("ralvalia-wa-PbClient", "doNextRequest-->pbRequest " + "pb.sessionId:" + pbRequest.sessionId);
                        AsyncProtocolCallback callback = pbRequest.callback;
                        AsyncProtocolCallback<Object, BleError> requestCallback = new PbRequestCallback(outer, callback, pbRequest);
                        // Chunks from the previous session are discarded before sending, because
                        // receiveRbResponse compares the map size against total.
                        outer.responseChunks.clear();
                        List<PBRbp.RbpMsg> messages = outer.buildMessages(pbRequest.cmd, pbRequest.sessionId, pbRequest.data, pbRequest.device.getPbPayload());
                        UUID serverUUID = BleSetting.SERVICE_RALVALIA;
                        UUID characterUUID = null;
                        PbDevice device = pbRequest.device;
                        if (pbRequest.encryption == EncryptionMode.RC4) {
                            // RC4 traffic needs a session token. Without one, the request is
                            // failed with error 26 and no handler is created; the other two
                            // branches do the same.
                            if (TextUtils.isEmpty(device.getToken())) {
                                BleError bleError = new BleError(26, "token is null");
                                requestCallback.sendFailureMessage(bleError);
                                return;
                            }
                            characterUUID = BleSetting.CHARACTER_RALVALIA_RC4;
                        } else {
                            characterUUID = BleSetting.CHARACTER_RALVALIA_OPEN;
                        }
                        int appDataExpended = pbRequest.data == null ? 0 : pbRequest.data.length;
                        PbRequestHandler handler = new PbRequestHandler(outer, Looper.myLooper(), messages, pbRequest, pbRequest.encryption, device, serverUUID, characterUUID, requestCallback, appDataExpended);
                        // Replies for this session reach the write handler and requestCallback
                        // through this inner callback, which receiveRbResponse and onDisconnect
                        // both call.
                        pbRequest.innerCallback = new PbResponseWaitCallback(outer, handler, requestCallback);

                        // Allows 6 s per packet (3 × 2000 ms), adds 60 s for DEV_SURFACE_ADD_DATA,
                        // and never goes below 20 s. Example: 2 packets give 12 s, raised to 20 s;
                        // 5 packets give 30 s, or 90 s for DEV_SURFACE_ADD_DATA.
                        long responseTimeout = messages.size() * 3 * 2000L;
                        if (pbRequest.cmd == PBRbp.CMD.DEV_SURFACE_ADD_DATA) {
                            // watch face data gets an extra minute
                            responseTimeout += 60000L;
                        }
                        if (responseTimeout < 20000L){
                            responseTimeout = 20000L;
                        }

                        BleLogger.i("ralvalia-wa-PbClient", "doPbRequestReal wait response in "
                                + (responseTimeout / 1000L) + "s("
                                + "sessionId:" + pbRequest.sessionId + "  "
                                + "mac:" + device.getMac() + "  "
                                + "pkg:" + messages.size() + "  "
                                + "bytes:" + (pbRequest.data == null ? "null" : pbRequest.data.length)
                                + ")");

                        // Message 2 is queued with the computed wait, then message 1 is posted at
                        // once on the same looper.
                        handler.sendEmptyMessageDelayed(2, responseTimeout);
                        handler.sendEmptyMessage(1);
                    } else if (current instanceof IndexedRequest) {
                        IndexedRequest pbResponse = (IndexedRequest) current;
                        BleLogger.d("ralvalia-wa-PbClient", "doNextRequest-->pbResponse " + "pb.sessionId:" + pbResponse.sessionId);
                        int sn = 0;
                        AsyncProtocolCallback<Void, BleError> requestCallback = new PbResponseCallback(outer, pbResponse);
                        int total;
                        List<PBRbp.RbpMsg> messages = new ArrayList<>();
                        PBRbp.CMD cmd = pbResponse.cmd;
                        int sessionId = pbResponse.sessionId;
                        int responseIndex = pbResponse.index;
                        byte[] query = pbResponse.data;
                        int perReqLen = pbResponse.device.getPbPayload();
                        // With no data, a single Res with total 1, sn 0 and the index as its code
                        // is still sent.
                        if (ByteUtil.isEmpty(query)) {
                            PBRbp.RbpMsg.Builder builder = PBRbp.RbpMsg.newBuilder();
                            builder.setProtocolVer(1);
                            builder.setCmd(cmd);
                            builder.setSessionId(sessionId);
                            PBRbp.RbpMsg_Res.Builder reqBuilder = PBRbp.RbpMsg_Res.newBuilder();
                            reqBuilder.setTotal(1);
                            reqBuilder.setSn(sn);
                            reqBuilder.setCode(responseIndex);
                            builder.setRes(reqBuilder.build());
                            messages.add(builder.build());
                        } else {
                            //split
                            int allLen = query.length;
                            total = (int) Math.ceil(allLen * 1.0 / perReqLen);
                            for (sn = 0; sn < total; sn++) {
                                PBRbp.RbpMsg.Builder builder = PBRbp.RbpMsg.newBuilder();
                                builder.setProtocolVer(1);
                                builder.setCmd(cmd);
                                builder.setSessionId(sessionId);
                                PBRbp.RbpMsg_Res.Builder reqBuilder = PBRbp.RbpMsg_Res.newBuilder();
                                reqBuilder.setTotal(total);
                                reqBuilder.setSn(sn);
                                reqBuilder.setCode(responseIndex);
                                if (sn < total - 1) {
                                    reqBuilder.setVal(ByteString.copyFrom(ByteUtil.getBytes(query, perReqLen * sn, perReqLen * (sn + 1) - 1)));
                                } else {
                                    reqBuilder.setVal(ByteString.copyFrom(ByteUtil.getBytes(query, perReqLen * sn, allLen - 1)));
                                }
                                builder.setRes(reqBuilder.build());
                                messages.add(builder.build());
                            }
                        }
                        UUID serverUUID = BleSetting.SERVICE_RALVALIA;
                        UUID characterUUID;
                        PbDevice device = pbResponse.device;
                        if (pbResponse.encryption == EncryptionMode.RC4) {
                            if (TextUtils.isEmpty(device.getToken())) {
                                BleError bleError = new BleError(26, "token is null");
                                requestCallback.sendFailureMessage(bleError);
                                return;
                            }
                            characterUUID = BleSetting.CHARACTER_RALVALIA_RC4;
                        } else {
                            characterUUID = BleSetting.CHARACTER_RALVALIA_OPEN;
                        }

                        PbResponseHandler pbResponseHandler = new PbResponseHandler(outer, Looper.myLooper(), messages, pbResponse.encryption, pbResponse, serverUUID, characterUUID, requestCallback);
                        pbResponseHandler.sendEmptyMessage(1);
                    } else {
                        BleLogger.d("ralvalia-wa-PbClient", "doNextRequest-->doPbRequestWithout " + "pb.sessionId:" + outer.currentRecord.sessionId);

                        ProtocolRequest request = outer.currentRecord;
                        AsyncProtocolCallback callback = request.callback;
                        PbRequestWithoutResponseCallback requestCallback = new PbRequestWithoutResponseCallback(outer, callback);
                        //1.分包
                        PBRbp.CMD cmd = request.cmd;
                        int sessionId = request.sessionId;
                        byte[] data = request.data;
                        int perReqLen = request.device.getPbPayload();
                        List<PBRbp.RbpMsg> messages = outer.buildMessages(cmd, sessionId, data, perReqLen);
                        UUID serverUUID = BleSetting.SERVICE_RALVALIA;
                        UUID characterUUID;
                        PbDevice device = request.device;
                        if (request.encryption == EncryptionMode.RC4) {
                            if (TextUtils.isEmpty(device.getToken())) {
                                BleError bleError = new BleError(26, "token is null");
                                requestCallback.sendFailureMessage(bleError);
                                return;
                            }
                            characterUUID = BleSetting.CHARACTER_RALVALIA_RC4;
                        } else {
                            characterUUID = BleSetting.CHARACTER_RALVALIA_OPEN;
                        }


                        PbWriteHandler handler = new PbWriteHandler(outer, Looper.myLooper(), messages, request.encryption, device, request, serverUUID, characterUUID, requestCallback);

                        handler.sendEmptyMessage(1);
                    }

                } else {
                    // When nothing is left, dispatch stops until a caller wins tryStartSending
                    // again.
                    synchronized (outer.lock) {
                        outer.sending = false;
                    }
                    // A request queued while the flag was still set would otherwise wait here.
                    if (!outer.recordQueue.isEmpty() && !outer.tryStartSending()) {
                        outer.handler.sendEmptyMessage(1000);
                    }
                }
            }
        }
    }


}
