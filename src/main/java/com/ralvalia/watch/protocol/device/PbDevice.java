/*
 * Connects a BLE device to the watch protocol: the connect callback set in the constructor routes
 * each notification by service and characteristic. Mi-service bytes go to the callback of the last
 * writeCharacter; frames from the RC4 and open characteristics are CRC-checked on the BLE thread
 * pool, RC4 ones deciphered with the Base64-decoded token, then parsed. Answers go to the shared
 * PbClient; the device's own requests are reassembled per session id and passed to the protocol
 * callback. Losing the link clears the login flag and any half-built requests, then tells the
 * PbClient.
 */
package com.ralvalia.watch.protocol.device;

import app.client.PbClient;
import app.crc.CrcVerifyTask;
import app.crypto.EncryptionMode;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.ralvalia.ble.common.stack.Base64Coder;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.callback.AsyncBleConnectCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BleThreadPool;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;
import com.ralvalia.ble.connector.request.result.WriteResult;
import com.ralvalia.ble.transfer.device.BleDevice;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.watch.protocol.callback.AsyncProtocolConnectCallback;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;

import ble.operation.WriteOperation;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A device that speaks RbpMsg frames: each frame on the open or RC4 characteristic ends with its
 * CRC16, and on the RC4 one the RbpMsg is RC4-encrypted with the bind token. Answers go to the
 * PbClient that sent the request; the device's own requests (put together from their parts) go to
 * the protocol callback. Notifications of the Mi service answer the last writeCharacter.
 */
public class PbDevice extends BleDevice {
    private static final String TAG = "ralvalia-wa-PbDevice";
    /**
     * Used until a positive size is set, and again whenever setPbPayload gets zero or a negative
     * value.
     */
    private static final int DEFAULT_PB_PAYLOAD = 180;

    protected String did;
    protected String token;
    protected String version;
    protected int pid;

    /**
     * The transient fields are skipped by Java serialization, so only did, token, version and pid
     * carry over; volatile makes a write from the link-loss path visible to threads reading
     * isLogin.
     */
    private transient volatile boolean login;
    private transient boolean dataSyncing;
    private transient int pbPayload = DEFAULT_PB_PAYLOAD;
    /**
     * Created lazily by getPbClient and kept for the device's lifetime; a disconnect notifies it
     * but does not replace it.
     */
    private transient PbClient pbClient;
    private transient AsyncProtocolConnectCallback<PBRbp.RbpMsg, BleError> protocolCallback;
    /**
     * Only the latest writeCharacter's callback is held; a new write replaces it, and it is never
     * cleared, so later Mi notifications keep reaching it.
     */
    private transient AsyncBleCallback<WriteResult, BleError> responseCallback;
    /**
     * Session id to (sn to part bytes); guarded by synchronizing on itself, and also the lock
     * getPbClient uses.
     */
    private transient final Map<Integer, Map<Integer, ByteString>> requestParts = new HashMap<>();

    public PbDevice() {
        // onConnected is empty, so a new link leaves login false until setLogin(true) is called.
        setBleConnectCallback(new AsyncBleConnectCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnecting() {
                if (protocolCallback != null) {
                    protocolCallback.sendConnectingMessage();
                }
            }

            @Override
            public void onDisconnected(BleError error) {
                // Cleanup runs before the protocol callback is told, so a listener already sees
                // isLogin false.
                onLinkLost(error);
                if (protocolCallback != null) {
                    protocolCallback.sendDisconnectedMessage(error);
                }
            }

            @Override
            public void onFailure(BleError error) {
                onLinkLost(error);
                if (protocolCallback != null) {
                    protocolCallback.sendFailureMessage(error);
                }
            }

            @Override
            public void onReceiveBytes(UUID serviceId, UUID characteristicId, byte[] value) {
                // Service is checked before characteristic, so a Mi-service notification never
                // reaches the frame path.
                if (BleSetting.SERVICE_MI.equals(serviceId)) {
                    // Read once into a local so a concurrent writeCharacter swapping the field
                    // can't make the null check and the call use different callbacks.
                    AsyncBleCallback<WriteResult, BleError> callback = responseCallback;
                    if (callback != null) {
                        callback.sendResponseMessage(serviceId, characteristicId, value);
                    }
                } else if (BleSetting.CHARACTER_RALVALIA_RC4.equals(characteristicId)) {
                    receiveFrame(EncryptionMode.RC4, value);
                } else if (BleSetting.CHARACTER_RALVALIA_OPEN.equals(characteristicId)) {
                    // Notifications on any other characteristic fall through and are dropped.
                    receiveFrame(EncryptionMode.OPEN, value);
                }
            }
        });
    }

    private void onLinkLost(BleError error) {
        setLogin(false);
        synchronized (requestParts) {
            // Parts can't be completed on a new link, so they are dropped; kept, they could mix
            // with a new request under the same session id.
            requestParts.clear();
        }
        if (pbClient != null) {
            // With no error given, a BleError with code 2 is passed, so the PbClient never
            // receives null.
            pbClient.onDisconnect(error != null ? error : new BleError(2, "disconnected"));
        }
    }

    /**
     * Checks the CRC, decrypts an RC4 frame and hands the RbpMsg on.
     */
    private void receiveFrame(final EncryptionMode mode, byte[] frame) {
        // The check runs off the BLE callback thread; onSuccess gets the bytes the check passes
        // on, which are then decoded here.
        BleThreadPool.get().submit(new CrcVerifyTask(frame, new AsyncBleCallback<byte[], BleError>() {
            @Override
            public void onSuccess(byte[] payload) {
                try {
                    byte[] bytes = payload;
                    if (mode == EncryptionMode.RC4) {
                        // Without a token an RC4 frame can't be deciphered, so it is logged and
                        // dropped.
                        if (TextUtils.isEmpty(token)) {
                            BleLogger.e(TAG, "RC4 frame without a token dropped");
                            return;
                        }
                        // encrypt also deciphers: RC4 XORs the data with a key stream, so applying
                        // it again with the same key restores the RbpMsg.
                        bytes = BleCipher.encrypt(Base64Coder.decode(token), payload);
                    }
                    PBRbp.RbpMsg msg = PBRbp.RbpMsg.parseFrom(bytes);
                    // A message with a res part counts as an answer even if it also has req; one
                    // with neither is dropped silently.
                    if (msg.hasRes()) {
                        // getPbClient rather than the field, so a frame arriving before any
                        // request still finds a client.
                        getPbClient().receiveRbResponse(msg);
                    } else if (msg.hasReq()) {
                        receiveRequestPart(msg, mode);
                    }
                } catch (Exception e) {
                    BleLogger.e(TAG, "frame dropped: " + e);
                }
            }

            @Override
            public void onFailure(BleError error) {
                // A failed check only logs; no pending request is failed from here.
                BleLogger.e(TAG, "frame dropped: " + error);
            }
        }));
    }

    /**
     * A request of the device arrives in req.total parts numbered by sn; once all are in, it goes
     * on as one RbpMsg carrying the whole payload.
     */
    private void receiveRequestPart(PBRbp.RbpMsg msg, EncryptionMode mode) {
        PBRbp.RbpMsg_Req req = msg.getReq();
        PBRbp.RbpMsg whole = msg;
        // A total of 0 or 1 means a single-part request, passed on unchanged.
        if (req.getTotal() > 1) {
            Map<Integer, ByteString> parts;
            synchronized (requestParts) {
                // Keyed by session id, so requests in flight under different ids assemble
                // separately.
                parts = requestParts.get(msg.getSessionId());
                if (parts == null) {
                    // A TreeMap keeps parts sorted by sn, so they join in sn order whatever order
                    // they arrived in.
                    parts = new TreeMap<>();
                    requestParts.put(msg.getSessionId(), parts);
                }
                // A repeated sn overwrites the earlier part and does not count twice.
                parts.put(req.getSn(), req.getVal());
                // Complete once the number of distinct sn values reaches total: with total 3 and
                // sn 0, 2, 1 arriving, the first two return and the third assembles. sn values are
                // not checked to lie within 0 to total-1.
                if (parts.size() < req.getTotal()) {
                    return;
                }
                // Removed inside the lock, so only the thread that completed the set goes on to
                // assemble it.
                requestParts.remove(msg.getSessionId());
            }
            // Joined outside the lock; the map is no longer reachable from requestParts.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (ByteString part : parts.values()) {
                bytes.write(part.toByteArray(), 0, part.size());
            }
            // Rebuilt as a one-part request (total 1, sn 0) so the callback sees the same shape as
            // a single-frame request.
            whole = msg.toBuilder().setReq(req.toBuilder().setTotal(1).setSn(0)
                    .setVal(ByteString.copyFrom(bytes.toByteArray()))).build();
        }
        // Without a protocol callback the assembled request is dropped.
        if (protocolCallback != null) {
            protocolCallback.sendPbRequestMessage(whole, mode);
        }
    }

    public PbClient getPbClient() {
        // Creation is guarded by the requestParts lock so concurrent first calls make only one
        // client.
        synchronized (requestParts) {
            if (pbClient == null) {
                pbClient = new PbClient();
            }
        }
        return pbClient;
    }

    public AsyncProtocolConnectCallback<PBRbp.RbpMsg, BleError> getProtocolCallback() {
        return protocolCallback;
    }

    public void setProtocolCallback(AsyncProtocolConnectCallback<PBRbp.RbpMsg, BleError> protocolCallback) {
        this.protocolCallback = protocolCallback;
    }

    /**
     * Writes a value as is (the handshakes of the Mi service); notifications that follow reach
     * callback.onResponse.
     */
    public void writeCharacter(UUID serviceUuid, UUID characteristicUuid, byte[] data,
                               AsyncBleCallback<WriteResult, BleError> callback) {
        // Fails with code 5 when there is no transfer or no link; responseCallback is then left as
        // it was.
        if (getBleTransfer() == null || !isConnected()) {
            if (callback != null) {
                callback.sendFailureMessage(new BleError(5, "device is not connect"));
            }
            return;
        }
        // Stored before enqueueing so a notification answering this write already finds its
        // callback.
        responseCallback = callback;
        getBleTransfer().enqueueRequest(new WriteOperation(serviceUuid, characteristicUuid, data, callback), false);
    }

    public void setNotify(UUID serviceUuid, UUID characteristicUuid,
                          AsyncBleCallback<DescriptorWriteResult, BleError> callback) {
        // Same connection check as writeCharacter, but nothing is stored here for the
        // notifications that follow.
        if (getBleTransfer() == null || !isConnected()) {
            if (callback != null) {
                callback.sendFailureMessage(new BleError(5, "device is not connect"));
            }
            return;
        }
        getBleTransfer().setNotify(serviceUuid, characteristicUuid, callback);
    }

    /**
     * The largest payload of one RbpMsg part, as the device reported it.
     */
    public int getPbPayload() {
        return pbPayload;
    }

    public void setPbPayload(int pbPayload) {
        // For example 0 or -5 both become 180; positive values are taken as given, with no upper
        // bound.
        this.pbPayload = pbPayload > 0 ? pbPayload : DEFAULT_PB_PAYLOAD;
    }

    public boolean isLogin() {
        // True only while the flag is set and the link is up, so a flag left set after a drop
        // still reads false.
        return login && isConnected();
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isDataSyncing() {
        return dataSyncing;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
