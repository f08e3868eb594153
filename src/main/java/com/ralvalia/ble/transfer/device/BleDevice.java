/*
 * Keeps one BleConnector per device object, built on the first connect and reused afterwards. A
 * connect goes through it in two steps: the connector brings the link up, then a no-op operation
 * queued at the front completes the caller's connect. The caller's callback waits in
 * pendingConnect until success, failure, disconnect or disconnectBle answers it, and each of these
 * paths clears the field before answering. sendRequest splits a frame into a header and data
 * packets sized by the current MTU and queues them as one chunked write. LinkCallback rebuilds
 * incoming frames per characteristic and forwards every event to the optional bleConnectCallback.
 */
package com.ralvalia.ble.transfer.device;

import android.os.Bundle;
import android.os.SystemClock;

import ble.connect.ConnectCallback;
import ble.connect.ConnectLock;
import ble.operation.ChunkedWriteOperation;
import ble.operation.VoidCallbackOperation;
import ble.packet.DataPacket;
import ble.request.ChunkedWriteRequest;

import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.BleConnector;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.callback.AsyncBleConnectCallback;
import com.ralvalia.ble.connector.device.ConnectDevice;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.model.ConnectConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A BLE peripheral reached through one BleConnector: connecting (link, then MTU), and the framed
 * transfer on the Ralvalia service. A frame goes out as a sequence packet (00 00 00 00, packet
 * count, random id) followed by that many numbered data packets, written without response; frames
 * coming in the same way are put back together before they reach the connect callback.
 * Notifications of other services are handed on as they come.
 */
public class BleDevice implements ConnectDevice {
    private static final String TAG = "ralvalia-ble-device";

    protected String mac;
    protected boolean enablePhy2M;

    /**
     * Built in connect under this object's lock and kept for later connects.
     */
    private transient BleConnector connector;
    private transient AsyncBleConnectCallback bleConnectCallback;
    private transient final ConnectLock connectLock = new ConnectLock();
    /**
     * The connect waiting for an answer, wrapped in a ConnectCallback together with the lock. It
     * is null when no connect is open.
     */
    private transient AsyncBleCallback<Void, BleError> pendingConnect;
    private transient final ConnectConfig config = new ConnectConfig();
    /**
     * Starts at 23, the default ATT MTU, and is replaced from onMtuChanged. It is volatile because
     * the callback's looper writes it while sendRequest may read it on other threads.
     */
    private transient volatile int mtu = 23;
    /**
     * Partial frames keyed by characteristic UUID, one in progress per characteristic. The map is
     * cleared on each connect and each disconnect.
     */
    private transient final Map<UUID, Incoming> incoming = new HashMap<>();

    /**
     * A frame being received on one characteristic.
     */
    private static final class Incoming {
        /**
         * expected is the packet count from the header. received counts the data packets accepted
         * so far, and received + 1 is the number the next packet must carry.
         */
        int expected;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int received;
    }

    public BleDevice() {
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public long getDelayCallback() {
        return 0;
    }

    @Override
    public boolean isRequestMtu() {
        return true;
    }

    @Override
    public boolean isEnablePhy2M() {
        return enablePhy2M;
    }

    public void setEnablePhy2M(boolean enablePhy2M) {
        this.enablePhy2M = enablePhy2M;
    }

    public int getMtu() {
        return mtu;
    }

    public void setBleConnectCallback(AsyncBleConnectCallback callback) {
        this.bleConnectCallback = callback;
    }

    public BleConnector getBleTransfer() {
        return connector;
    }

    public boolean isConnected() {
        return connector != null && connector.isConnected();
    }

    /**
     * Connects the link and asks for the MTU; one connect runs at a time, a second one fails at
     * once.
     */
    public void connect(AsyncBleCallback<Void, BleError> callback) {
        // An already connected device succeeds at once without touching the lock.
        if (isConnected()) {
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }
        // A true from tryAcquire ends the call with code 3 before any state is changed.
        if (connectLock.tryAcquire()) {
            if (callback != null) {
                callback.sendFailureMessage(new BleError(3, "device is connecting"));
            }
            return;
        }
        pendingConnect = new ConnectCallback(connectLock, this, callback);
        synchronized (this) {
            // LinkCallback posts to the looper of the thread that makes this first connect, or to
            // the main looper if that thread has none.
            if (connector == null) {
                connector = new BleConnector(this, config, new LinkCallback());
            }
        }
        // Partial frames from an earlier link are dropped so they cannot mix with packets of the
        // new link.
        incoming.clear();
        connector.connect();
    }

    public void disconnectBle(final AsyncBleCallback<Void, BleError> callback) {
        // A connect still in flight is failed with code 2 first, so its caller is not left
        // waiting.
        failPendingConnect(new BleError(2, "disconnect"));
        if (connector == null) {
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }
        connector.disconnect(callback);
    }

    /**
     * Sends one frame on a characteristic of the Ralvalia service; first puts it ahead of the
     * queued writes (answers to the device's requests). The callback gets an update with the
     * transfer speed ("key_speed", bytes per second) before its success.
     */
    public void sendRequest(UUID serviceUuid, UUID characteristicUuid, byte[] data, boolean first,
                            final AsyncBleCallback<Void, BleError> callback) {
        // Fails with code 5 when there is no live link, before any packet is built.
        if (connector == null || !connector.isConnected()) {
            if (callback != null) {
                callback.sendFailureMessage(new BleError(5, "device is not connect"));
            }
            return;
        }
        // Packets are sized by the MTU at this moment, so a later MTU change does not resize a
        // frame that is already queued.
        ChunkedWriteRequest request = new ChunkedWriteRequest(serviceUuid, characteristicUuid, data, mtu, callback);
        List<byte[]> chunks = new ArrayList<>(request.packets.size() + 1);
        // The header goes first, because reassemble on the receiving side needs the count before
        // any data packet arrives.
        chunks.add(request.header.toBytes());
        for (DataPacket packet : request.packets) {
            chunks.add(packet.toBytes());
        }
        final int length = data.length;
        final long start = SystemClock.uptimeMillis();
        connector.enqueueRequest(new ChunkedWriteOperation(serviceUuid, characteristicUuid, chunks,
                new AsyncBleCallback<Void, BleError>() {
                    @Override
                    public void onSuccess(Void result) {
                        if (callback != null) {
                            // Elapsed time is at least 1 ms, which keeps the rate finite; for
                            // example, 2000 bytes in 500 ms gives 2000 * 1000 / 500 = 4000 bytes
                            // per second.
                            long ms = Math.max(1, SystemClock.uptimeMillis() - start);
                            Bundle bundle = new Bundle();
                            bundle.putFloat("key_speed", length * 1000f / ms);
                            // The update is posted before success on the same callback, so
                            // onUpdate runs before onSuccess.
                            callback.sendUpdateMessage(bundle);
                            callback.sendSuccessMessage(null);
                        }
                    }

                    @Override
                    public void onFailure(BleError error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                }), first);
    }

    /**
     * Queues the frame behind earlier writes rather than ahead of them.
     */
    public void sendRequest(UUID serviceUuid, UUID characteristicUuid, byte[] data,
                            AsyncBleCallback<Void, BleError> callback) {
        sendRequest(serviceUuid, characteristicUuid, data, false, callback);
    }

    private void failPendingConnect(BleError error) {
        // The field is taken and cleared before answering, so a second call finds null and sends
        // nothing.
        AsyncBleCallback<Void, BleError> pending = pendingConnect;
        pendingConnect = null;
        if (pending != null) {
            pending.sendFailureMessage(error);
        }
    }

    /**
     * Adds one notification of a framed characteristic; returns the whole frame once its last
     * packet is in, else null.
     */
    private byte[] reassemble(UUID characteristicUuid, byte[] value) {
        Incoming frame = incoming.get(characteristicUuid);
        // An 8-byte packet whose first three bytes are zero is a header, and it replaces any
        // partial frame on this characteristic. Bytes 4 and 5 hold the packet count little-endian,
        // so 00 00 00 00 03 00 xx xx expects 3 packets.
        if (value.length == 8 && value[0] == 0 && value[1] == 0 && value[2] == 0) {
            frame = new Incoming();
            frame.expected = (value[4] & 0xff) | ((value[5] & 0xff) << 8);
            incoming.put(characteristicUuid, frame);
            return null;
        }
        // Data with no header before it, or too short to hold its number, is dropped.
        if (frame == null || value.length < 2) {
            BleLogger.e(TAG, "packet without a sequence header dropped");
            return null;
        }
        // Bytes 0 and 1 hold the packet number little-endian, counting from 1; for example, 02 00
        // is packet 2.
        int number = (value[0] & 0xff) | ((value[1] & 0xff) << 8);
        // A gap or a repeat discards the whole frame, and every packet after it is dropped until a
        // new header arrives.
        if (number != frame.received + 1) {
            BleLogger.e(TAG, "packet " + number + " out of order, frame dropped");
            incoming.remove(characteristicUuid);
            return null;
        }
        // Everything after the two number bytes is payload, appended in order.
        frame.bytes.write(value, 2, value.length - 2);
        frame.received++;
        // For example, packets 01 00 AA, 02 00 BB and 03 00 CC give AA BB CC. With expected 0, the
        // frame still waits for one data packet and then completes with it.
        if (frame.received < frame.expected) {
            return null;
        }
        incoming.remove(characteristicUuid);
        return frame.bytes.toByteArray();
    }

    /**
     * The connector's events: the MTU is asked for right after the link is up, and the connect
     * completes once it is settled.
     */
    private final class LinkCallback extends AsyncBleConnectCallback {
        @Override
        public void onConnecting() {
            if (bleConnectCallback != null) {
                bleConnectCallback.sendConnectingMessage();
            }
        }

        @Override
        public void onConnected() {
            // Queued at the front, ahead of waiting writes. Its success closes the pending connect
            // and only then announces connected to bleConnectCallback.
            connector.enqueueRequest(new VoidCallbackOperation(new AsyncBleCallback<Void, BleError>() {
                @Override
                public void onSuccess(Void result) {
                    AsyncBleCallback<Void, BleError> pending = pendingConnect;
                    pendingConnect = null;
                    if (pending != null) {
                        pending.sendSuccessMessage(null);
                    }
                    if (bleConnectCallback != null) {
                        bleConnectCallback.sendConnectedMessage();
                    }
                }

                @Override
                public void onFailure(BleError error) {
                    failPendingConnect(error);
                }
            }), true);
        }

        @Override
        public void onMtuChanged(int value) {
            BleLogger.i(TAG, "mtu " + value);
            // Later sendRequest calls split their frames by this value.
            mtu = value;
        }

        @Override
        public void onDisconnected(BleError error) {
            // A dropped link ends any partial frame and fails a connect that is still waiting.
            incoming.clear();
            failPendingConnect(error);
            if (bleConnectCallback != null) {
                bleConnectCallback.sendDisconnectedMessage(error);
            }
        }

        @Override
        public void onFailure(BleError error) {
            failPendingConnect(error);
            if (bleConnectCallback != null) {
                bleConnectCallback.sendFailureMessage(error);
            }
        }

        @Override
        public void onReceiveBytes(UUID serviceId, UUID characteristicId, byte[] value) {
            byte[] frame = value;
            // Only the Ralvalia service is framed; each notification from any other service passes
            // through unchanged.
            if (BleSetting.SERVICE_RALVALIA.equals(serviceId)) {
                frame = reassemble(characteristicId, value);
            }
            // A null frame means the frame is not complete yet, so nothing is forwarded.
            if (frame != null && bleConnectCallback != null) {
                bleConnectCallback.sendReceiveBytesMessage(serviceId, characteristicId, frame);
            }
        }
    }
}
