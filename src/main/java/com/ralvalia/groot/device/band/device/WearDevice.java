/*
 * Models a wearable BLE device on top of BleDevice: it registers itself as its own BLE listener,
 * turns RBP protobuf notifications into commands, and drives the connect, bind and unbind flows.
 * An incoming RbpMsg request is either run at once or first reassembled from numbered chunks kept
 * per session in reqRecords. It is then posted to the global worker handler and handed to
 * WearDeviceResponseDispatcher. login, bind and unbind delegate to ConnectManager, BindManager and
 * BleApi, and report through the caller's callback and the stateListeners list. The unbound flag
 * set by unbind and unbindLocally blocks the automatic reconnect retry in login.
 */
package com.ralvalia.groot.device.band.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.band.manager.BindManager;
import com.ralvalia.groot.device.band.manager.ConnectManager;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnBindSyncListener;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.device.BleDevice;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.listener.IListener;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.SystemUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WearDevice extends BleDevice implements BleDevice.OnBleDeviceListener {
    private static final String TAG = "groot-wear";

    /**
     * Copy-on-write lists let the notification loops run while listeners are added or removed from
     * other threads; transient keeps these fields out of Java serialization.
     */
    public transient List<OnDeviceStateListener> stateListeners;
    public transient List<OnDeviceCommandListener> commandListeners;

    /**
     * Holds in-progress multi-chunk requests keyed by session id; an entry lives from its sn 0
     * chunk until every chunk arrives or its 10-second timer removes it.
     */
    public transient Map<Integer, ReqRecord> reqRecords;

    /**
     * Counts failed connect attempts within one login; login resets it to 0 before connecting, so
     * each login gets at most one automatic retry.
     */
    public transient int retryConnectCount = 0;
    public transient OnBindSyncListener bindSyncListener;

    /**
     * Set by unbind and unbindLocally and read by the login retry path to skip reconnecting;
     * nothing in this class sets it back to false.
     */
    public transient boolean unbound;

    /**
     * Creates the thread-safe collections and registers this object as its own BleDevice listener,
     * so onCharacteristicChanged and onDisconnected below receive the BLE events.
     */
    public WearDevice() {
        stateListeners = new CopyOnWriteArrayList<>();
        commandListeners = new CopyOnWriteArrayList<>();
        reqRecords = new ConcurrentHashMap<>();
        Logger.logInfo(TAG, "build " + this.getClass().getSimpleName());
        setOnBleDeviceListener(this);
    }

    /**
     * Parses a value from the RBP notify or indicate characteristic as an RbpMsg and queues its
     * request for handleCommand. Returns false for unparseable bytes, a message without a request,
     * an unknown command, a total of 0 or less, or an out-of-range sn. Otherwise returns true,
     * including for a chunk that is still waiting for the rest.
     */
    @Override
    public boolean onCharacteristicChanged(final UUID service, final UUID characteristic, byte[] value) {
        if (isRbpUuid(service, characteristic)) {
            try {
                PBRbp.RbpMsg msg = PBRbp.RbpMsg.parseFrom(value);
                if (!msg.hasReq()) {
                    return false;
                }
                final PBRbp.CMD cmd = msg.getCmd();
                // Rejects a command whose number does not resolve through PBRbp.CMD.forNumber.
                if (PBRbp.CMD.forNumber(cmd.getNumber()) == null) {
                    return false;
                }
                final int sessionId = msg.getSessionId();

                // parse req
                final PBRbp.RbpMsg_Req req = msg.getReq();
                int total = req.getTotal();
                if (total <= 0) {
                    return false;
                } else if (total == 1) {
                    GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            runCommand(WearDevice.this, service, characteristic, sessionId, cmd, req.getVal().toByteArray());
                        }
                    });
                    return true;
                }
                // For a multi-part request sn must lie in 0..total-1; for example, total 3 allows
                // sn 0, 1 and 2.
                int sn = req.getSn();
                if (sn < 0 || sn >= total) {
                    return false;
                }
                final ByteString val = req.getVal();

                // Chunks for a session are collected by sn, so a repeated sn overwrites the
                // earlier chunk and does not raise the count.
                ReqRecord record = reqRecords.get(sessionId);
                if (record != null) {
                    // add record
                    if (val != null) {
                        record.chunks.put(sn, val);
                    }
                    // test record
                    if (record.chunks.size() == total) {
                        record.handler.removeCallbacksAndMessages(null);
                        reqRecords.remove(sessionId);
                        final ByteString merged = mergeChunks(record.chunks);
                        // mergeChunks returns null when the sn keys do not cover 0..n-1, and the
                        // request is then dropped without a callback.
                        if (merged != null) {
                            GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    runCommand(WearDevice.this, service, characteristic, sessionId, cmd, merged.toByteArray());
                                }
                            });
                        }
                    }
                } else {
                    // Only an sn 0 chunk opens a new session. Any other chunk for an unknown
                    // session is ignored, including one that arrives after its record timed out.
                    if (sn == 0) {
                        record = new ReqRecord();
                        if (val != null) {
                            record.chunks.put(sn, val);
                        }
                        // drop an incomplete multi-part request after 10 seconds
                        record.handler = new Handler(Looper.myLooper()) {
                            @Override
                            public void dispatchMessage(Message msg) {
                                if (msg.what == 1234) {
                                    reqRecords.remove(sessionId);
                                }
                            }
                        };
                        reqRecords.put(sessionId, record);
                        // The timer starts only after the record is stored, so the removal finds
                        // the entry unless completion already removed it and cancelled the
                        // message.
                        record.handler.sendEmptyMessageDelayed(1234, 10000);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                Logger.logError(TAG, "WearDevice onReceiveBytes may not WearDevice cmd, Exception:" + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Static entry point used by the posted runnables, so it runs on the global worker handler's
     * thread.
     */
    public static void runCommand(WearDevice device, UUID service, UUID characteristic, int sessionId, PBRbp.CMD cmd, byte[] value) {
        device.handleCommand(service, characteristic, sessionId, cmd, value);
    }

    /**
     * Final, so subclasses cannot change the routing. The service UUID is accepted, but only the
     * characteristic, session, cmd and payload reach WearDeviceResponseDispatcher.
     */
    public final void handleCommand(UUID service, UUID characteristic, int session,
                               PBRbp.CMD cmd, byte[] value) {
        WearDeviceResponseDispatcher.dispatch(this, characteristic, session, cmd, value);
    }

    /**
     * True only for the RBP service paired with its notify or indicate characteristic; any other
     * characteristic of that service does not match.
     */
    public final boolean isRbpUuid(UUID serviceUuid, UUID characteristic) {
        return serviceUuid.equals(BleSetting.RBP_SERVICE_UUID) &&
                (characteristic.equals(BleSetting.RBP_NOTIFY_UUID) ||
                 characteristic.equals(BleSetting.RBP_INDICATE_UUID));
    }

    /**
     * Joins the chunks in sn order into one ByteString, placing each after the previous one as the
     * offset advances by each chunk's size. The keys must be exactly 0..size-1: a negative key, or
     * one at or beyond the size, returns null, as does a null or empty map. Example: {0:"ab",
     * 1:"cde"} sums to 5 bytes, is copied at offsets 0 and 2, and gives "abcde".
     */
    public ByteString mergeChunks(Map<Integer, ByteString> chunks) {
        if (chunks == null || chunks.size() <= 0) {
            return null;
        }
        int sum = 0;
        ByteString[] bytes = new ByteString[chunks.size()];
        for (Integer sn : chunks.keySet()) {
            if (sn == null || sn < 0 || sn >= bytes.length) {
                return null;
            }
            bytes[sn] = chunks.get(sn);
        }
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == null) {
                return null;
            }
            sum += bytes[i].size();
        }
        byte[] data = new byte[sum];
        int offset = 0;
        for (int i = 0; i < bytes.length; i++) {
            ByteString bs = bytes[i];
            ByteUtil.copy(data, bs.toByteArray(), offset, 0);
            offset += bs.size();
        }
        return ByteString.copyFrom(data);
    }

    /**
     * Skips a listener that is already present, so each command listener is notified once per
     * event.
     */
    public synchronized void addCommandListener(OnDeviceCommandListener listener) {
        if (!commandListeners.contains(listener)) {
            commandListeners.add(listener);
        }
    }

    /**
     * Has no duplicate check, unlike addCommandListener, so a state listener added twice receives
     * every state event twice.
     */
    public synchronized void addStateListener(OnDeviceStateListener listener) {
        stateListeners.add(listener);
    }

    public synchronized OnBindSyncListener getBindSyncListener() {
        return bindSyncListener;
    }

    /**
     * Passes the same command, object and callback to each registered listener, skipping null
     * entries. The loop walks a copy-on-write snapshot, so registrations made during the loop do
     * not disturb it.
     */
    public void notifyCommandListeners(DeviceCmd cmd, Object obj, AsyncCallback<?, Error> callback) {
        for (OnDeviceCommandListener listener : commandListeners) {
            if (listener != null) {
                listener.onReceive(cmd, obj, callback);
            }
        }
    }

    public synchronized void removeCommandListener(OnDeviceCommandListener listener) {
        commandListeners.remove(listener);
    }

    public synchronized void setBindSyncListener(OnBindSyncListener listener) {
        bindSyncListener = listener;
    }

    /**
     * Starts a connection through ConnectManager. With BLE off, state listeners get onDisconnected
     * and the callback is never called. Otherwise listeners get onConnecting, BLE settings are
     * applied, the retry count is reset, and cb chooses between reporting a result and one retry.
     */
    public synchronized void login(final AsyncCallback<Void, Error> callback) {
        if (!BleUtil.isBleEnabled()) {
            Logger.logInfo(TAG, "WearDevice.login ble is closed");
            for (WearDevice.OnDeviceStateListener listener : stateListeners) {
                listener.onDisconnected();
            }
            return;
        }

        Logger.logInfo(TAG, "WearDevice.login");
        for (WearDevice.OnDeviceStateListener listener : stateListeners) {
            listener.onConnecting();
        }

        applyBleSetting();

        AsyncCallback<Void, Error> cb = new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void data) {
                // The caller's callback is told about success before the state listeners get
                // onConnected.
                if (callback != null) {
                    callback.sendSuccessMessage(data);
                }

                for (WearDevice.OnDeviceStateListener listener : stateListeners) {
                    listener.onConnected();
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "WearDevice.login onFailure:" + error);

                // A null error, code 46 or code 47 is reported at once without a retry; code 46
                // also sends onUnbind to the state listeners.
                if (error == null || error.getCode() == 47 || error.getCode() == 46) {
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }

                    if (error != null && error.getCode() == 46) {
                        for (WearDevice.OnDeviceStateListener listener : stateListeners) {
                            listener.onUnbind();
                        }
                    }
                } else {
                    // Any other error allows one retry that reuses this same callback. The first
                    // failure sets the count to 1 and reconnects; a second failure sets it to 2
                    // and reports the error.
                    retryConnectCount++;
                    Logger.logError(TAG, "WearDevice retryConnectCount:" + retryConnectCount);
                    if (retryConnectCount <= 1) {
                        // If unbind ran during the attempt, the retry is skipped and the error is
                        // reported instead.
                        if (!unbound) {
                            ConnectManager.ConnectSource connectSource = new ConnectManager.ConnectSource("WearDevice retry");
                            ConnectManager.startConnect(WearDevice.this,
                                    connectSource, this);
                        } else {
                            Logger.logInfo(TAG, "current device is unbind");
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                }
            }
        };
        retryConnectCount = 0;
        ConnectManager.ConnectSource connectSource = new ConnectManager.ConnectSource("WearDevice");
        ConnectManager.startConnect(WearDevice.this, connectSource, cb);
    }

    // 配对处理
    public synchronized void bind(final OnDeviceBindListener listener) {
        // Applies BLE settings first, then lets BindManager run the pairing; the wrapper forwards
        // each step to the optional listener and adds logging.
        applyBleSetting();
        BindManager.getInstance().startBind(this, new OnDeviceBindListener() {
            @Override
            public void onConnect() {
                Logger.logInfo(TAG, "WearDevice.bind onConnect");
                if (listener != null) {
                    listener.onConnect();
                }
            }

            @Override
            public void onBindServer(BindInfo bindInfo, AsyncCallback<Void, ServerError> callback) {
                if (listener != null) {
                    listener.onBindServer(bindInfo, callback);
                }
            }

            @Override
            public void onConfirm() {
                Logger.logInfo(TAG, "WearDevice.bind onConfirm");
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public void onSuccess() {
                Logger.logInfo(TAG, "WearDevice.bind onSuccess");
                // Marks the device as logged in before telling the caller, then sends state
                // listeners onConnected, the same event a successful login sends.
                setLogin(true);
                if (listener != null) {
                    listener.onSuccess();
                }
                for (WearDevice.OnDeviceStateListener listener : stateListeners) {
                    listener.onConnected();
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logInfo(TAG, "WearDevice.bind onFailure:" + error);
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }

    /**
     * Passes the callback to the BindManager singleton's cancelBind; no state of this device
     * changes here.
     */
    public synchronized void confirmBind(AsyncCallback<Void, Error> callback) {
        BindManager.getInstance().cancelBind(callback);
    }

    /**
     * BleDevice disconnect callback: command listeners are told before state listeners.
     */
    @Override
    public void onDisconnected() {
        Logger.logError(TAG, "WearDevice OnBleDeviceListener.onDisconnected");
        for (OnDeviceCommandListener listener : commandListeners) {
            listener.onDisconnected();
        }
        for (WearDevice.OnDeviceStateListener listener : stateListeners) {
            listener.onDisconnected();
        }
    }

    /**
     * Sets unbound before anything else, so a pending login retry stops reconnecting. When
     * connected, the device is asked to unbind through BleApi. Both outcomes then disconnect,
     * report success to the callback and send onUnbind, and a device-side error is only logged.
     * When not connected, the same three steps run directly.
     */
    public synchronized void unbind(final AsyncCallback<Void, Error> callback) {
        unbound = true;
        if (isConnected()) {
            BleApi.unbindByDid(getBleManager(),
                    new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
                            Logger.logInfo(TAG, "WearDevice.unBind BleApi.unbindRalvaliaByDid onSuccess");
                            disconnect(null);
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                            for (WearDevice.OnDeviceStateListener listener : stateListeners) {
                                listener.onUnbind();
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logInfo(TAG, "WearDevice.unBind BleApi.unbindRalvaliaByDid onFailure:" + error);
                            disconnect(null);
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                            for (WearDevice.OnDeviceStateListener listener : stateListeners) {
                                listener.onUnbind();
                            }
                        }
                    });
        } else {
            disconnect(null);
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            for (WearDevice.OnDeviceStateListener listener : stateListeners) {
                listener.onUnbind();
            }
        }
    }

    /**
     * Local-only unbind: marks the device unbound, disconnects and notifies the state listeners,
     * without sending anything to the device or taking a callback.
     */
    public void unbindLocally() {
        unbound = true;
        disconnect(null);
        for (WearDevice.OnDeviceStateListener listener : stateListeners) {
            listener.onUnbind();
        }
    }

    /**
     * Picks the connection interval and write batch through BleSetting's static setters, based on
     * the phone model string matched ignoring case. An empty or unmatched model gets 12 and (6,
     * 15L). Example: "mi 8" matches "MI 8" and sets 12 and (8, 15L). Only "MIX 2S" uses 18, and
     * only "Hisense A2" uses 10L. login and bind both call this before connecting.
     */
    public final void applyBleSetting() {
        String model = SystemUtil.getDeviceModel();
        if (TextUtils.isEmpty(model)) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(6, 15L);
        } else if (model.equalsIgnoreCase("MI 8")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("MI 6")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("MI 5")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("MI 5s Plus")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("MIX 2S")) {
            BleSetting.setConnectionInterval(18);
            BleSetting.setWriteBatch(6, 15L);
        } else if (model.equalsIgnoreCase("MIX")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("Mi Note 3")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("MI NOTE LTE")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(6, 15L);
        } else if (model.equalsIgnoreCase("Hisense A2")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 10L);
        } else if (model.equalsIgnoreCase("Redmi 5 Plus")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("Redmi Note 5")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("VTR-AL00")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("MHA-AL00")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("MI 5s")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(6, 15L);
        } else if (model.equalsIgnoreCase("ANE-AL00")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(6, 15L);
        } else if (model.equalsIgnoreCase("MI MAX")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("MI MAX 2")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else if (model.equalsIgnoreCase("PRO 7-H")) {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(8, 15L);
        } else {
            BleSetting.setConnectionInterval(12);
            BleSetting.setWriteBatch(6, 15L);
        }
    }

    /**
     * Inner class that holds one session's chunks keyed by sn, plus the handler that owns its
     * timeout message; instances are created only in onCharacteristicChanged, for an sn 0 chunk.
     */
    public class ReqRecord {
        public Map<Integer, ByteString> chunks;
        public Handler handler;

        ReqRecord() {
            this.chunks = new ConcurrentHashMap<>();
        }
    }

    /**
     * Connection lifecycle events sent by login, bind, unbind, unbindLocally and onDisconnected.
     */
    public interface OnDeviceStateListener extends IListener {
        void onConnecting();
        void onConnected();
        void onDisconnected();
        void onUnbind();
    }
}
