/*
 * Pairs a wearable over BLE. startBind checks the mac, the network and Bluetooth, stores a
 * BindRecord with a random nonce, connects, runs the Ralvalia handshake and then the BindAck
 * exchange, and finally marks the device logged in. The Ralvalia handshake registers a session,
 * fetches bind info, verifies a 12-byte token, sends the token ack with the server bind, and sends
 * the bind result. Every asynchronous step of that chain first calls cancelIfStale, which compares
 * the step's captured nonce with the stored record. Clearing the record in cancelBind, or
 * replacing it with a newer bind, therefore stops the old chain. The binding flag, the current
 * record and bindAcking are read and written under lock, and cancelBind uses bindAcking to choose
 * between sending cancelEnd on a worker thread and a plain disconnect. A separate Mi chain,
 * startBindMi, registers a session, verifies a token, reads or applies a device id through
 * MijiaDeviceApi, acks and binds to the server, and has no stale checks.
 */
package com.ralvalia.groot.device.band.manager;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.manager.policy.CommonPolicy;
import com.ralvalia.groot.device.band.model.api.mi.MijiaDeviceApi;
import com.ralvalia.groot.device.band.model.entity.MiDid;
import com.ralvalia.groot.device.band.model.entity.RalvaliaBindSuccessResult;
import com.ralvalia.groot.device.band.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.lib.ble.Ble;
import com.ralvalia.groot.lib.ble.BleManager;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.ble.requestresult.ReadResult;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.ble.stack.crypto.BleByteUtils;
import com.ralvalia.groot.lib.ble.util.BleByteUtil;
import com.ralvalia.groot.lib.ble.util.BleMacUtil;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.common.util.RandomUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.security.SecureRandom;

/**
 * Runs one device bind at a time: connect, Ralvalia handshake, then BindAck. It also holds the Mi
 * flow steps. A BindRecord marks the current attempt, and its nonce lets late callbacks detect a
 * cancelled or replaced bind.
 */
public class BindManager {

    /**
     * Monitor used only by getInstance to create the singleton; bind state uses the separate lock
     * field.
     */
    public static final Object instanceLock = new Object();
    /**
     * Created lazily by getInstance and then shared by every caller of getInstance.
     */
    public static BindManager instance = null;

    /**
     * Guards binding, currentRecord and bindAcking through their getters, setters and
     * cancelIfStale, and also the lazy creation of workerThread. cancelBind holds it for its whole
     * body and calls setBindingState and ensureWorkerHandler inside it; that works because Java
     * monitors are reentrant for the same thread.
     */
    public final Object lock = new Object();
    /**
     * Record of the bind in progress, or null when none runs. Step callbacks compare their
     * captured record's nonce with it. cancelBind, success and failure set it to null through
     * setBindingState, which is what makes late callbacks of that attempt stop.
     */
    public BindRecord currentRecord;
    /**
     * True from startBind's setBindingState(true, record) until the bind ends, is cancelled, or
     * cancelIfStale finds no record. While it is true, another startBind returns without calling
     * its listener.
     */
    public boolean binding = false;
    /**
     * True from entry into startBindAck until one of its completion paths clears it. cancelBind
     * reads it to decide whether the device must get cancelEnd before disconnecting.
     */
    public boolean bindAcking = false;
    /**
     * Handler holding the 30 s timeout for APP_BIND_ACK_RESULT. While that message, whose obj is
     * bindAckListener, is queued, the ack wait counts as open. cancelBind removes its messages and
     * nulls it, so the timeout can no longer fire.
     */
    public Handler bindAckHandler;
    /**
     * Command listener for the ack wait. The result, disconnect or timeout path removes it from
     * the device, and cancelBind removes it and nulls the field.
     */
    public OnDeviceCommandListener bindAckListener;
    /**
     * Listener of the most recent startBind, assigned before any check in startBind.
     * cancelIfStale, the acking branch of cancelBind, and the onBindServer step in
     * startRalvaliaServerBind all read it at the moment they run.
     */
    public OnDeviceBindListener bindListener;
    /**
     * Background thread created once by ensureWorkerHandler; here it runs the cancelEnd request
     * posted by cancelBind.
     */
    public MessageHandlerThread workerThread;
    /**
     * Handler on workerThread's looper, assigned in the same locked block that starts the thread.
     */
    public Handler workerHandler;

    // MARK - public methods

    public static BindManager getInstance() {
        // The first null check avoids taking the monitor once the instance exists. The second
        // check under instanceLock stops two threads that both passed the first check from each
        // creating an instance.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new BindManager();
                }
            }
        }
        return instance;
    }

    /**
     * Callbacks are nested: connect, then startBindRalvalia, then startBindAck, then
     * processAllBindSuccess and listener.onSuccess. Each level reports its failure to the
     * listener, clears the state and disconnects. A null listener is allowed here, because every
     * call on it in this method is guarded.
     */
    public void startBind(final WearDevice device, final OnDeviceBindListener listener) {
        Logger.logInfo("groot-wear", "BindManager.startBind");
        // Assigned before the checks below, so even an early return, including the busy case,
        // makes this listener the one that later cancel notifications reach.
        this.bindListener = listener;
        //0. device must have mac
        if (TextUtils.isEmpty(device.getMac())) {
            // The mac, network and Bluetooth failures happen before any state is set, so there is
            // nothing to clear or disconnect.
            if (listener != null) {
                listener.onFailure(new Error("device mac is null"));
            }
            return;
        }
        //1.check environment
        if (!NetworkUtil.isNetworkAvailable(Ble.getContext())) {
            if (listener != null) {
                listener.onFailure(new Error("network is unavailable"));
            }
            return;
        }
        if (!BleUtil.isBleEnabled()) {
            if (listener != null) {
                listener.onFailure(new Error("system bluetooth is closed"));
            }
            return;
        }
        // A second call while a bind runs is ignored with only a log line; its listener gets no
        // onConnect and no failure, and the running bind continues.
        if (isBinding()) {
            Logger.logInfo("groot-wear", "BindManager.startBind, isBinding already");
            return;
        }
        //2. set binding true and record
        BindRecord bindRecord = new BindRecord();
        // The random int identifies this attempt. cancelIfStale compares only nonces, not devices,
        // to decide whether a callback still belongs to the current bind.
        bindRecord.nonce = RandomUtil.randomInt();
        bindRecord.device = device;
        // Set before onConnect and before connecting, so a cancelBind issued from inside onConnect
        // already finds this record and can stop the attempt.
        setBindingState(true, bindRecord);
        //3. notify listener
        if (listener != null) {
            listener.onConnect();
        }
        //4. connect
        CommonPolicy.startConnect(device, new AsyncCallback<PBDevice.DeviceStatus, Error>() {
            @Override
            public void onSuccess(final PBDevice.DeviceStatus deviceStatus) {
                // Runs first in every callback. A stale record ends the chain here, and
                // cancelIfStale itself decides whether to report the cancellation.
                if (cancelIfStale(bindRecord)) {
                    return;
                }
                startBindRalvalia(bindRecord, device, device.getFwVer(), new AsyncCallback<RalvaliaBindSuccessResult, Error>() {
                    @Override
                    public void onSuccess(RalvaliaBindSuccessResult ralvaliaBindSuccessResult) {
                        if (cancelIfStale(bindRecord)) {
                            return;
                        }
                        // log is always true on this path, so the BindAck start is always sent.
                        // deviceStatus from the connect step is used by startBindAck only for its
                        // old-firmware log line.
                        startBindAck(true, device, deviceStatus, listener, new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                if (cancelIfStale(bindRecord)) {
                                    return;
                                }
                                // The state is cleared before onSuccess runs, so a startBind
                                // issued from inside onSuccess is not refused as still binding.
                                setBindingState(false, null);
                                //process business
                                processAllBindSuccess(device, device.getDid(), device.getModel(), false);
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                if (cancelIfStale(bindRecord)) {
                                    return;
                                }
                                // The listener hears of the failure before the state is cleared. A
                                // startBind called from inside onFailure therefore still sees
                                // binding true and returns without effect.
                                if (listener != null) {
                                    listener.onFailure(error);
                                }
                                setBindingState(false, null);
                                // The disconnect result is ignored; the failure has already been
                                // reported.
                                device.disconnect(null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (cancelIfStale(bindRecord)) {
                            return;
                        }
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                        setBindingState(false, null);
                        device.disconnect(null);
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                if (cancelIfStale(bindRecord)) {
                    return;
                }
                if (listener != null) {
                    listener.onFailure(error);
                }
                setBindingState(false, null);
                device.disconnect(null);
            }
        });
    }

    /**
     * Every outcome reaches callback through sendFailureMessage, including a successful cancelEnd,
     * and the message text tells which stage the bind was in. The whole body runs under lock, so
     * it cannot interleave with setBindingState or cancelIfStale on another thread.
     */
    public void cancelBind(AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.cancelBind");
        synchronized (lock) {
            if (currentRecord != null) {
                Logger.logInfo("groot-wear", "BindManager.cancelBind CurrentBindRecord mac:" + currentRecord.device.getMac());
                final WearDevice device = currentRecord.device;
                // Dropping the pending timeout message, together with removing bindAckListener
                // below, means the running startBindAck can no longer complete. startBind's ack
                // callbacks are therefore never reached for this attempt.
                if (bindAckHandler != null) {
                    bindAckHandler.removeCallbacksAndMessages(null);
                    bindAckHandler = null;
                }
                // With no device on the record, this returns without clearing the record or the
                // binding flag.
                if (device == null) {
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(-1, "device is null"));
                    }
                    return;
                }
                if (bindAckListener != null) {
                    device.removeCommandListener(bindAckListener);
                    bindAckListener = null;
                }
                // During the ack stage the device must get cancelEnd before the link drops, so the
                // request is posted to the worker thread. The record and binding flag stay set
                // until cancelEnd completes, so a startBind in the meantime is refused.
                if (isBindAcking()) {
                    Logger.logInfo("groot-wear", "BindManager.cancelBind isBindAcking");
                    //如果是发bindack阶段调用cancel的话，发完bind ack后disconnect，仍持有callback
                    ensureWorkerHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Success and failure of cancelEnd do the same cleanup: clear state,
                            // disconnect, report to callback and bindListener. Only the log line
                            // and the callback's message differ.
                            BleApi.cancelEnd(device.getBleManager(), new AsyncCallback<Void, Error>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    setBindingState(false, null);
                                    device.disconnect(null);
                                    if (callback != null) {
                                        callback.sendFailureMessage(new Error(-1, "user cancel ble bind BleApi.cancelEnd success"));
                                    }
                                    // bindListener is read when cancelEnd finishes, so it is
                                    // whichever listener the latest startBind set by then.
                                    if (bindListener != null) {
                                        bindListener.onFailure(new Error("bind is canceled"));
                                    }
                                }

                                @Override
                                public void onFailure(Error error) {
                                    Logger.logError("groot-wear", "user cancel ble bound BleApi.cancelEnd fail " + error);
                                    setBindingState(false, null);
                                    device.disconnect(null);
                                    if (callback != null) {
                                        callback.sendFailureMessage(new Error(-1, "user cancel ble bind BleApi.cancelEnd fail " + error));
                                    }
                                    if (bindListener != null) {
                                        bindListener.onFailure(new Error("bind is canceled"));
                                    }
                                }
                            });
                        }
                    });
                } else {
                    Logger.logInfo("groot-wear", "BindManager.cancelBind not BindAcking");
                    //bind 结束，断开连接即可
                    device.disconnect(null);
                    setBindingState(false, null);
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(-1, "bind cancel before send BindAcking"));
                    }
                }
            } else {
                Logger.logInfo("groot-wear", "BindManager.cancelBind CurrentBindRecord is null");
                // No record means no bind to stop, so only callback is told, and the state is left
                // unchanged.
                if (callback != null) {
                    callback.sendFailureMessage(new Error(-1, "bind cancel before build BindRecord"));
                }
            }
        }
    }


    // MARK - MiJia

    public final void startMiGenerateToken(final WearDevice device, final String mac, final int miPid, final String fwVer, final AsyncCallback<byte[], Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startMiGenerateToken");
        // 1. generate token
        final byte[] token = createRandomToken();

        // 2. encrypt and send
        byte[] key;
        // The "mac_reverse" capability decides whether mixA gets the mac in reversed order. The
        // receive side makes the same decision, so both sides derive their keys from the same mac
        // form.
        if (Compat.isSupported("mac_reverse", device.getPid(), device.getFwVer())) {
            Logger.logInfo("groot-wear", "BindManager.startMiGenerateToken send reverseMac");
            key = BleCipher.mixA(BleMacUtil.reverseMacOrder(mac), miPid);
        } else {
            Logger.logInfo("groot-wear", "BindManager.startMiGenerateToken send not reverseMac");
            key = BleCipher.mixA(mac, miPid);
        }
        byte[] cipher = BleCipher.encrypt(key, token);
        // The handler is built on the caller's looper. A message with what 1 and the listener as
        // obj is both the timeout and the marker that the wait is still open.
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // On timeout the listener is removed so a late notification is ignored, and the
                // failure carries code 27.
                if (msg.what == 1) {
                    removeMessages(1, msg.obj);
                    device.getBleManager().removeListener((BleManager.ManagerListener) msg.obj);
                    Logger.logError("groot-wear", "BindManager.startMiGenerateToken timeout");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(27, "receive token timeout"));
                    }
                }
            }
        };
        final BleManager.ManagerListener listener = new BleManager.ManagerListener() {
            @Override
            public void onDisconnected(BleManager.ManagerDisconnectedCause cause) {
                // Acts only if the timeout is still queued, that is, only if no other path has
                // already completed this call.
                if (handler.hasMessages(1, this)) {
                    handler.removeMessages(1, this);
                    device.getBleManager().removeListener(this);
                    Logger.logError("groot-wear", "BindManager.startMiGenerateToken onDisconnected");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(2, "disconnected"));
                    }
                }
            }

            @Override
            public void onCharacterChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                // Notifications from other characteristics are ignored and leave the listener
                // registered and the timeout running.
                if (characteristic.getService().getUuid().equals(BleSetting.SERVICE_MI) && characteristic.getUuid().equals(BleSetting.CHARACTER_MI_TOKEN)) {
                    // Removing the timeout and the listener first closes the wait, so a second
                    // notification or a disconnect cannot report again.
                    if (handler.hasMessages(1, this)) {
                        handler.removeMessages(1, this);
                        device.getBleManager().removeListener(this);
                        // compare the received message to confirm
                        byte[] key;
                        byte[] encodeKey;
                        if (Compat.isSupported("mac_reverse", device.getPid(), device.getFwVer())) {
                            Logger.logInfo("groot-wear", "BindManager.startMiGenerateToken receive reverseMac");
                            key = BleCipher.mixA(BleMacUtil.reverseMacOrder(mac), miPid);
                            encodeKey = BleCipher.mixB(BleMacUtil.reverseMacOrder(mac), miPid);
                        } else {
                            Logger.logInfo("groot-wear", "BindManager.startMiGenerateToken receive not reverseMac");
                            key = BleCipher.mixA(mac, miPid);
                            encodeKey = BleCipher.mixB(mac, miPid);
                        }
                        byte[] generateToken;
                        // The reply goes through encrypt with the mixA key and then with the mixB
                        // key. The result must equal the sent token byte for byte, and on a match
                        // the locally generated token is what callback receives.
                        generateToken = BleCipher.encrypt(key, value);
                        generateToken = BleCipher.encrypt(encodeKey, generateToken);
                        if (BleByteUtils.bytesEqual(generateToken, token)) {
                            if (callback != null) {
                                callback.sendSuccessMessage(token);
                            }
                        } else {
                            Logger.logError("groot-wear", "BindManager.startMiGenerateToken token received not match");
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(-1, "token received not match"));
                            }
                        }
                    }
                }
            }
        };
        // The timeout is queued before the listener is added, because the listener acts only while
        // that message is pending. The listener is added before the write, so a fast reply is not
        // missed.
        handler.sendMessageDelayed(Message.obtain(handler, 1, listener), 5000);
        device.getBleManager().addListener(listener);
        // A successful write completes nothing; the result comes from the notification, the
        // timeout or a disconnect.
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, cipher, new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult writeResult) {
            }

            @Override
            public void onFailure(Error error) {
                // A failed write means no reply will come, so the timeout and the listener are
                // removed and the write error is forwarded.
                handler.removeMessages(1, listener);
                device.getBleManager().removeListener(listener);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    public final void startMiTokenAck(final WearDevice device, byte[] token, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startMiTokenAck");
        // The bind token is the key here and a fixed value is the payload. startRalvaliaTokenAck
        // writes -95114349 to the same characteristic; the constant is the only difference between
        // the two acks.
        byte[] cipher = BleCipher.encrypt(token, BleByteUtils.intToBytes(-95114350));

        // Completes as soon as the write succeeds; no reply from the band is awaited.
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, cipher, new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult writeResult) {
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-wear", "BindManager.startMiTokenAck writeCharacter CHARACTER_MI_TOKEN fail " + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    public final void startMiRegisterSession(final WearDevice device, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startMiRegisterSession " + device.getMac());
        // Fixed value written to the control characteristic. startRalvaliaRegisterSession writes
        // -561657199 here instead.
        byte[] cipher = BleByteUtils.intToBytes(-561657200);
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_CONTROL, cipher, new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult writeResult) {
                // On success, callback completes only after notifyMiToken has enabled token
                // notifications, and a failure to enable them reaches the same callback.
                notifyMiToken(device, callback);
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * The band answers the bind token on CHARACTER_MI_TOKEN, so a registered session turns its
     * notifications on before the token is sent.
     */
    public final void notifyMiToken(final WearDevice device, final AsyncCallback<Void, Error> callback) {
        // Forwards only the outcome of enabling notifications; the DescriptorWriteResult itself is
        // dropped.
        device.notify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new AsyncCallback<DescriptorWriteResult, Error>() {
            @Override
            public void onSuccess(DescriptorWriteResult result) {
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Reads CHARACTER_MI_SN and decodes it with encrypt under key, which startBindMi fills with
     * the verified token. An empty read fails, and an empty decode fails. An all-0xFF decode
     * succeeds with "", meaning no id is stored. Otherwise the decoded bytes become the id string.
     */
    public final void startMiReadMiDidFromDevice(final WearDevice device, final byte[] key, final AsyncCallback<String, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startMiReadMiDidFromDevice");
        device.readCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_SN, new AsyncCallback<ReadResult, Error>() {
            @Override
            public void onSuccess(ReadResult readResult) {
                Logger.logInfo("groot-wear", "BindManager.startMiReadMiDidFromDevice onSuccess");
                if (!ByteUtil.isEmpty(readResult.value)) {
                    byte[] bytes = BleCipher.encrypt(key, readResult.value);
                    if (!ByteUtil.isEmpty(bytes)) {
                        // Reporting "" rather than a failure lets startMiApplyMiDidToServer treat
                        // the device as having no id and write a freshly applied one.
                        if (!BleByteUtil.isAllFF(bytes)) {
                            // Zero bytes are stripped from the front, the counterpart of the zero
                            // padding in startMiWriteMiDidToDevice. new String then decodes with
                            // the platform default charset.
                            bytes = BleByteUtil.stripLeadingByte(bytes, (byte) 0);
                            String miDid = new String(bytes);
                            if (callback != null) {
                                callback.sendSuccessMessage(miDid);
                            }
                        } else {
                            Logger.logInfo("groot-wear", "BindManager startMiReadMiDidFromDevice fail, encrypted bytes is all FF");
                            if (callback != null) {
                                callback.sendSuccessMessage("");
                            }
                        }
                    } else {
                        Logger.logInfo("groot-wear", "BindManager startMiReadMiDidFromDevice fail, encrypted bytes is null");
                        if (callback != null) {
                            callback.sendFailureMessage(new Error(-1, "readCharacter SERVICE_MI CHARACTER_MI_SN bytes is empty"));
                        }
                    }
                } else {
                    Logger.logInfo("groot-wear", "BindManager startMiReadMiDidFromDevice fail, ReadResult.value is null");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(-1, "readCharacter SERVICE_MI CHARACTER_MI_SN value is null"));
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logInfo("groot-wear", "BindManager startMiReadMiDidFromDevice fail:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Encodes the id as a 20-byte block padded with zero bytes, encrypts it with beaconKey, and
     * writes it to CHARACTER_MI_SN. A null miDid throws NullPointerException from getBytes before
     * anything is written.
     */
    public final void startMiWriteMiDidToDevice(WearDevice device, byte[] beaconKey, String miDid, AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startMiWriteMiDidToDevice");
        byte[] bytes = BleByteUtil.padLeft(miDid.getBytes(), 20, (byte) 0);
        bytes = BleCipher.encrypt(beaconKey, bytes);
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_SN, bytes, new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult writeResult) {
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-wear", "BindManager.startMiWriteMiDidToDevice writeCharacter fail:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    public final void startMiApplyMiDidToServer(final WearDevice device, final String oldMiDid, String model, String region, final byte[] miDeviceToken, final AsyncCallback<String, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startMiApplyMiDidToServer oldMiDid:" + oldMiDid);
        // The device token is sent to the server as a hex string; the old id, possibly empty, goes
        // with it.
        MijiaDeviceApi.applyDid(oldMiDid, model, region, BleByteUtil.toHexString(miDeviceToken), new AsyncCallback<MiDid, Error>() {
            @Override
            public void onSuccess(final MiDid miDid) {
                Logger.logInfo("groot-wear", "BindManager.startMiApplyMiDidToServer MijiaDeviceApi.applyMiDidToServer onSuccess:" + GSON.toJson(miDid));
                // An empty old id (nothing read, or the all-0xFF case giving "") means the device
                // needs the new id. It is written with the token as key before success is
                // reported. Otherwise the server's id is reported and the device is left
                // untouched.
                if (TextUtils.isEmpty(oldMiDid)) {
                    startMiWriteMiDidToDevice(device, miDeviceToken, miDid.getDid(), new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (callback != null) {
                                callback.sendSuccessMessage(miDid.getDid());
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.sendSuccessMessage(miDid.getDid());
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    public final void startMiBindToServer(String miDid, String beaconKey, byte[] miDeviceToken, AsyncCallback<Boolean, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startMiBindToServer miDid:" + miDid);
        // Passes callback straight through, so callback receives whatever
        // MijiaDeviceApi.bindDevice reports.
        MijiaDeviceApi.bindDevice(miDid, beaconKey, miDeviceToken, callback);
    }

    /**
     * Runs the Mi steps one after another, each starting only on the previous step's success:
     * register session, generate and verify token, read the device's id, apply an id on the
     * server, token ack, server bind. Any failure is forwarded unchanged to callback. No bind
     * result goes to the device, nothing disconnects, and no BindRecord is checked.
     */
    public void startBindMi(final WearDevice device, final String mac, final int miPid, final String fwVer, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startBindMi mac:" + device.getMac() + " miPid:" + miPid + " fwVer:" + fwVer);
        // Without the "mijia" capability for this pid and firmware, no write happens and callback
        // fails at once.
        if (Compat.isSupported("mijia", device.getPid(), device.getFwVer())) {
            startMiRegisterSession(device, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    startMiGenerateToken(device, mac, miPid, fwVer, new AsyncCallback<byte[], Error>() {
                        @Override
                        public void onSuccess(final byte[] token) {
                            startMiReadMiDidFromDevice(device, token, new AsyncCallback<String, Error>() {
                                @Override
                                public void onSuccess(String oldMiDid) {
                                    startMiApplyMiDidToServer(device, oldMiDid, device.getMac(), device.getModel(), token, new AsyncCallback<String, Error>() {
                                        @Override
                                        public void onSuccess(final String miDid) {
                                            startMiTokenAck(device, token, new AsyncCallback<Void, Error>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // The beacon key argument is the fixed string
                                                    // "000000". The Boolean from the server is not
                                                    // examined, so any reply value ends in success.
                                                    startMiBindToServer(miDid, "000000", token, new AsyncCallback<Boolean, Error>() {
                                                        @Override
                                                        public void onSuccess(Boolean aBoolean) {
                                                            if (callback != null) {
                                                                callback.sendSuccessMessage(null);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Error error) {
                                                            if (callback != null) {
                                                                callback.sendFailureMessage(error);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(Error error) {
                                                    if (callback != null) {
                                                        callback.sendFailureMessage(error);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Error error) {
                                            if (callback != null) {
                                                callback.sendFailureMessage(error);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Error error) {
                                    if (callback != null) {
                                        callback.sendFailureMessage(error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Error error) {
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Error error) {
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
        } else {
            Logger.logInfo("groot-wear", "BindManager.startBindMi fwVer is too low, not support bind mi");
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "fwVer is too low, not support bind mi"));
            }
        }
    }

// MARK - ralvalia

    public final void startRalvaliaTokenAck(final WearDevice device, byte[] token, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startRalvaliaTokenAck");
        // Completes on a successful write alone, like startMiTokenAck; only the encrypted constant
        // differs.
        byte[] cipher = BleCipher.encrypt(token, BleByteUtils.intToBytes(-95114349));

        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, cipher, new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult writeResult) {
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-wear", "BindManager.startRalvaliaTokenAck writeCharacter CHARACTER_MI_TOKEN fail " + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Token ack, then the acknowledged token becomes the device's key and the account's server
     * bind takes it with the band's signed identity (through the bind listener's onBindServer).
     */
    public final void startRalvaliaServerBind(final WearDevice device, final RalvaliaDeviceBindInfo deviceBindInfo, final byte[] token, final AsyncCallback<Void, Error> callback) {
        startRalvaliaTokenAck(device, token, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The token is stored on the device as Base64 before the server bind, so BindInfo
                // carries that string. It stays set even if the server bind then fails.
                device.setToken(Base64Coder.encode(token));
                // Without a bind listener there is no server bind and this completes with success.
                // callback is used without a null check throughout this method, so it must not be
                // null.
                if (bindListener == null) {
                    callback.sendSuccessMessage(null);
                    return;
                }
                // did, model, sn, nonce, sign and sign_ver come from the band's bind info, while
                // mac and pid come from the device. This nonce is the band's value and is
                // unrelated to BindRecord.nonce.
                BindInfo bindInfo = new BindInfo();
                bindInfo.setDid(deviceBindInfo.did);
                bindInfo.setMac(device.getMac());
                bindInfo.setPid(device.getPid());
                bindInfo.setModel(deviceBindInfo.model);
                bindInfo.setSn(deviceBindInfo.sn);
                bindInfo.setNonce(deviceBindInfo.nonce);
                bindInfo.setSign(deviceBindInfo.sign);
                bindInfo.setSignVersion(deviceBindInfo.sign_ver);
                bindInfo.setToken(device.getToken());
                // The ServerError from onBindServer is forwarded as the failure, so a server
                // rejection surfaces as this step's error.
                bindListener.onBindServer(bindInfo, new AsyncCallback<Void, ServerError>() {
                    @Override
                    public void onSuccess(Void result) {
                        callback.sendSuccessMessage(null);
                    }

                    @Override
                    public void onFailure(ServerError error) {
                        callback.sendFailureMessage(error);
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                callback.sendFailureMessage(error);
            }
        });
    }

    public final void startRalvaliaSendBindResult(final WearDevice device, final int code, final String ralvaliaUid, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startRalvaliaSendBindResult mac:" + device.getMac() + " code:" + code + " ralvalia_uid:" + ralvaliaUid);
        // Passes callback straight through to BleApi.sendBindResult, so callback receives whatever
        // that call reports.
        BleApi.sendBindResult(device.getBleManager(), code, ralvaliaUid, callback);
    }

    public final void startRalvaliaFetchBindInfo(final WearDevice device, final AsyncCallback<RalvaliaDeviceBindInfo, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startRalvaliaFetchBindInfo");
        BleApi.fetchRalvaliaBindInfo(device.getBleManager(), new AsyncCallback<RalvaliaDeviceBindInfo, Error>() {
            @Override
            public void onSuccess(final RalvaliaDeviceBindInfo bindInfo) {
                if (callback != null) {
                    callback.sendSuccessMessage(bindInfo);
                }
            }

            @Override
            public void onFailure(final Error error) {
                // A failed fetch first tells the device result -1 with an empty uid. The fetch
                // error is reported if that send succeeds; if the send fails, the inner error
                // parameter is the send's own error, and that one is reported instead.
                startRalvaliaSendBindResult(device, -1, "", new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same token exchange as startMiGenerateToken: a 5 s timeout that doubles as the pending
     * marker, notification on CHARACTER_MI_TOKEN, and a two-key decode compared with the sent
     * token. The keys here come from device.getMac() and device.getMiPid() rather than from the
     * mac argument.
     */
    public final void startRalvaliaGenerateToken(final WearDevice device, final String mac, final AsyncCallback<byte[], Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startRalvaliaGenerateToken");
        // 1. generate token
        final byte[] token = createRandomToken();

        // 2. encrypt and send
        byte[] key;
        // Captured at the start, so the receive-side keys use the same mac and id as the send side
        // even if the device object changes meanwhile.
        final String macAddress = device.getMac();
        final int miPid = device.getMiPid();
        if (Compat.isSupported("mac_reverse", device.getPid(), device.getFwVer())) {
            Logger.logInfo("groot-wear", "BindManager.startRalvaliaGenerateToken send reverseMac");
            key = BleCipher.mixA(BleMacUtil.reverseMacOrder(device.getMac()), device.getMiPid());
        } else {
            Logger.logInfo("groot-wear", "BindManager.startRalvaliaGenerateToken send not reverseMac");
            key = BleCipher.mixA(macAddress, miPid);
        }
        byte[] cipher = BleCipher.encrypt(key, token);
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {
                    removeMessages(1, msg.obj);
                    device.getBleManager().removeListener((BleManager.ManagerListener) msg.obj);
                    Logger.logError("groot-wear", "BindManager.startRalvaliaGenerateToken timeout");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(27, "receive token timeout"));
                    }
                }
            }
        };
        final BleManager.ManagerListener listener = new BleManager.ManagerListener() {
            @Override
            public void onDisconnected(BleManager.ManagerDisconnectedCause cause) {
                if (handler.hasMessages(1, this)) {
                    handler.removeMessages(1, this);
                    device.getBleManager().removeListener(this);
                    Logger.logError("groot-wear", "BindManager.startRalvaliaGenerateToken onDisconnected");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(2, "disconnected"));
                    }
                }
            }

            @Override
            public void onCharacterChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (characteristic.getService().getUuid().equals(BleSetting.SERVICE_MI) && characteristic.getUuid().equals(BleSetting.CHARACTER_MI_TOKEN)) {
                    // The timeout still being queued is the condition for acting; removing it and
                    // the listener here keeps a timeout or disconnect from reporting a second
                    // result.
                    if (handler.hasMessages(1, this)) {
                        handler.removeMessages(1, this);
                        device.getBleManager().removeListener(this);
                        // compare the received message to confirm
                        byte[] key;
                        byte[] encodeKey;
                        if (Compat.isSupported("mac_reverse", device.getPid(), device.getFwVer())) {
                            Logger.logInfo("groot-wear", "BindManager.startRalvaliaGenerateToken receive reverseMac");
                            key = BleCipher.mixA(BleMacUtil.reverseMacOrder(macAddress), miPid);
                            encodeKey = BleCipher.mixB(BleMacUtil.reverseMacOrder(macAddress), miPid);
                        } else {
                            Logger.logInfo("groot-wear", "BindManager.startRalvaliaGenerateToken receive not reverseMac");
                            key = BleCipher.mixA(macAddress, miPid);
                            encodeKey = BleCipher.mixB(macAddress, miPid);
                        }
                        byte[] generateToken;
                        // Decode with the mixA key, then the mixB key. A result that differs from
                        // the sent token fails with "token received not match".
                        generateToken = BleCipher.encrypt(key, value);
                        generateToken = BleCipher.encrypt(encodeKey, generateToken);
                        if (BleByteUtils.bytesEqual(generateToken, token)) {
                            if (callback != null) {
                                callback.sendSuccessMessage(token);
                            }
                        } else {
                            Logger.logError("groot-wear", "BindManager.startRalvaliaGenerateToken token received not match");
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(-1, "token received not match"));
                            }
                        }
                    }
                }
            }
        };
        // The timeout is queued before the listener and the listener is added before the write, as
        // in startMiGenerateToken, so the reply is neither ignored nor missed.
        handler.sendMessageDelayed(Message.obtain(handler, 1, listener), 5000);
        device.getBleManager().addListener(listener);
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, cipher, new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult writeResult) {
            }

            @Override
            public void onFailure(Error error) {
                handler.removeMessages(1, listener);
                device.getBleManager().removeListener(listener);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    public final void startRalvaliaRegisterSession(final WearDevice device, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startRalvaliaRegisterSession " + device.getMac());
        // Written to CHARACTER_MI_CONTROL; on success notifyMiToken enables the token
        // notifications that startRalvaliaGenerateToken waits on.
        byte[] cipher = BleByteUtils.intToBytes(-561657199);
        device.writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_CONTROL, cipher, new AsyncCallback<WriteResult, Error>() {
            @Override
            public void onSuccess(WriteResult writeResult) {
                notifyMiToken(device, callback);
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Order: register session, fetch bind info, generate and verify token, token ack and server
     * bind, bind result 1. Once bind info has been fetched, a later failure first sends result -1 to the device. A
     * fetch failure already sends -1 inside startRalvaliaFetchBindInfo, so it is forwarded directly.
     * When the record goes stale, callback is never invoked.
     */
    public final void startBindRalvalia(BindRecord bindRecord, final WearDevice device, final String fwVer, final AsyncCallback<RalvaliaBindSuccessResult, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startBindRalvalia mac:" + device.getMac() + " pid:" + device.getMiPid() + " fwVer:" + fwVer);
        startRalvaliaRegisterSession(device, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (cancelIfStale(bindRecord)) {
                    //cancelled is as failure, no callback
                    return;
                }
                startRalvaliaFetchBindInfo(device, new AsyncCallback<RalvaliaDeviceBindInfo, Error>() {
                    @Override
                    public void onSuccess(final RalvaliaDeviceBindInfo bindInfo) {
                        if (cancelIfStale(bindRecord)) {
                            return;
                        }
                        // The token exchange starts only after bind info arrived, so a token
                        // failure has fetched info behind it and sends -1 below.
                        startRalvaliaGenerateToken(device, device.getMac(), new AsyncCallback<byte[], Error>() {
                            @Override
                            public void onSuccess(final byte[] token) {
                                if (cancelIfStale(bindRecord)) {
                                    return;
                                }
                                // bindInfo from the fetch and the verified token together feed the
                                // token ack and the server bind.
                                startRalvaliaServerBind(device, bindInfo, token, new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        if (cancelIfStale(bindRecord)) {
                                            return;
                                        }
                                        // Result code 1 with the account's uid marks success on
                                        // the device; failures send -1 with an empty uid.
                                        startRalvaliaSendBindResult(device, 1, device.getUid(), new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                if (cancelIfStale(bindRecord)) {
                                                    return;
                                                }
                                                if (callback != null) {
                                                    // Carries the device's model; startBind does not
                                                    // read it and passes false for bindMi.
                                                    RalvaliaBindSuccessResult result = new RalvaliaBindSuccessResult();
                                                    result.ralvaliaModel = bindInfo.model;
                                                    callback.sendSuccessMessage(result);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                if (cancelIfStale(bindRecord)) {
                                                    return;
                                                }
                                                if (callback != null) {
                                                    callback.sendFailureMessage(error);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        if (cancelIfStale(bindRecord)) {
                                            return;
                                        }
                                        // Tells the device the bind failed before reporting. If
                                        // that send succeeds the server-bind error is reported; if
                                        // it fails, the inner onFailure reports the send's own
                                        // error instead.
                                        startRalvaliaSendBindResult(device, -1, "", new AsyncCallback<Void, Error>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                if (callback != null) {
                                                    callback.sendFailureMessage(error);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                if (callback != null) {
                                                    callback.sendFailureMessage(error);
                                                }
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final Error error) {
                                if (cancelIfStale(bindRecord)) {
                                    return;
                                }
                                // The same -1 reporting as after a server-bind failure, here for a
                                // failed or mismatched token exchange.
                                startRalvaliaSendBindResult(device, -1, "", new AsyncCallback<Void, Error>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        if (callback != null) {
                                            callback.sendFailureMessage(error);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        if (callback != null) {
                                            callback.sendFailureMessage(error);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Error error) {
                        if (cancelIfStale(bindRecord)) {
                            return;
                        }
                        // No -1 is sent here, because startRalvaliaFetchBindInfo has already sent
                        // it before failing.
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                if (cancelIfStale(bindRecord)) {
                    return;
                }
                // A failed session registration happens before any bind info exists, so nothing is
                // sent to the device.
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Applies the bind to the device object, then starts follow-up requests. Each request gets a
     * null callback, and none is awaited, so this returns before they finish and their failures
     * are not seen here.
     */
    public final void processAllBindSuccess(final WearDevice device, String did, String model, boolean bindMi) {
        Logger.logInfo("groot-wear", "BindManager.processAllBindSuccess");
        device.setDid(did);
        device.setModel(model);
        device.setLogin(true);
        device.setDeviceBindMi(bindMi);

        // Exactly one of the two runs: time zone sync when "sync_time" is supported, otherwise a
        // device settings request. The device info request below runs in both cases.
        if (Compat.isSupported("sync_time", device.getPid(), device.getFwVer())) {
            //sync time
            CommonPolicy.syncTimeZone(device, null);
        } else {
            //read dvs
            CommonPolicy.requestDeviceSettings(device, null);
        }
        //read dvi
        CommonPolicy.requestDeviceInfo(device, null);
        // The app foreground status is sent only when the device supports "send_app_status".
        if (Compat.isSupported("send_app_status", device.getPid(), device.getFwVer())) {
            //代表app不息屏应用在前台
            CommonPolicy.sendAppForeground(device, null);
        }
    }

    /**
     * Starts the worker thread and its handler once, under lock, and returns the same handler to
     * later callers. The unlocked first check skips the lock after creation.
     */
    public final Handler ensureWorkerHandler() {
        if (workerThread == null) {
            synchronized (lock) {
                if (workerThread == null) {
                    workerThread = new MessageHandlerThread("BindManager-WorkerThread");
                    workerThread.start();
                    workerHandler = new Handler(workerThread.getLooper());
                }
            }
        }
        return workerHandler;
    }

    // 12 random bytes used as the bind token
    public final byte[] createRandomToken() {
        // A fresh SecureRandom and a fresh array on each call, so every token exchange captures
        // its own token in its listener.
        final int TOKEN_SIZE = 12;
        byte[] data = new byte[TOKEN_SIZE];
        new SecureRandom().nextBytes(data);
        return data;
    }

    public final boolean isBinding() {
        synchronized (lock) {
            // Read under lock so it matches the value setBindingState last wrote from any thread.
            return binding;
        }
    }

    /**
     * Writes the flag and the record together under one lock. Callers pass (true, record) to start
     * a bind and (false, null) to end one, so currentRecord is non-null exactly while a startBind
     * attempt is active.
     */
    public final void setBindingState(boolean binding, BindRecord bindRecord) {
        synchronized (lock) {
            this.binding = binding;
            this.currentRecord = bindRecord;
        }
    }

    // returns true and reports cancellation when the record is no longer the current bind
    public final boolean cancelIfStale(BindRecord bindRecord) {
        // Example: bind A has nonce 5. After cancelBind clears the record, A's next callback sees
        // currentRecord null, so it clears binding, reports "bind is canceled" and returns true.
        // If a new bind B with nonce 9 is already running, the mismatch 9 against 5 returns true
        // silently and leaves B's state alone.
        boolean canceled = false;
        boolean replaced = false;
        synchronized (lock) {
            if (currentRecord == null || currentRecord.nonce != bindRecord.nonce) {
                canceled = true;
                replaced = currentRecord != null;
                if (!replaced) {
                    // The flag is cleared only when no record exists; in the replaced case it
                    // belongs to the newer bind and must stay true.
                    binding = false;
                }
            }
        }
        // The listener runs after the lock is released, so listener code never executes while
        // other threads wait on lock.
        if (canceled && !replaced) {
            // This also reports to bindListener, which is the listener of the most recent
            // startBind. While a newer bind is running nothing is reported or changed.
            if (bindListener != null) {
                bindListener.onFailure(new Error("bind is canceled"));
            }
        }
        return canceled;
    }

    // The bind steps as the step callbacks (ConnectCallback, StatusSyncCallback, RalvaliaBindCallback,
    // MiBindCallback and the Mi*Callback chain) call them.

    public static boolean invokeCancelIfStale(BindManager manager, BindRecord record) {
        return manager.cancelIfStale(record);
    }

    public static void invokeSetBindingState(BindManager manager, boolean binding, BindRecord record) {
        manager.setBindingState(binding, record);
    }

    /**
     * log is passed unchanged; false makes startBindAck succeed without sending BindAck start.
     */
    public static void invokeStartBindAck(BindManager manager, boolean log, WearDevice device, PBDevice.DeviceStatus status,
                                          OnDeviceBindListener listener, AsyncCallback<Void, Error> callback) {
        manager.startBindAck(log, device, status, listener, callback);
    }

    public static void invokeStartBindRalvalia(BindManager manager, BindRecord record, WearDevice device, String fwVer,
                                               AsyncCallback<RalvaliaBindSuccessResult, Error> callback) {
        manager.startBindRalvalia(record, device, fwVer, callback);
    }

    public static void invokeProcessAllBindSuccess(BindManager manager, WearDevice device, String did, String model, boolean bindMi) {
        manager.processAllBindSuccess(device, did, model, bindMi);
    }

    public static void invokeMiGenerateToken(BindManager manager, WearDevice device, String mac, int miPid, String fwVer,
                                             AsyncCallback<byte[], Error> callback) {
        manager.startMiGenerateToken(device, mac, miPid, fwVer, callback);
    }

    public static void invokeMiTokenAck(BindManager manager, WearDevice device, byte[] token, AsyncCallback<Void, Error> callback) {
        manager.startMiTokenAck(device, token, callback);
    }

    public static void invokeMiReadMiDid(BindManager manager, WearDevice device, byte[] key, AsyncCallback<String, Error> callback) {
        manager.startMiReadMiDidFromDevice(device, key, callback);
    }

    public static void invokeMiApplyMiDid(BindManager manager, WearDevice device, String oldMiDid, String mac, String model,
                                          byte[] token, AsyncCallback<String, Error> callback) {
        manager.startMiApplyMiDidToServer(device, oldMiDid, mac, model, token, callback);
    }

    public static void invokeMiBindToServer(BindManager manager, String miDid, String beaconKey, byte[] token,
                                            AsyncCallback<Boolean, Error> callback) {
        manager.startMiBindToServer(miDid, beaconKey, token, callback);
    }

    /**
     * This class and the six below all use code -1 with a fixed message, so they can be told apart
     * only by class or message text, not by code.
     */
    public static class RalvaliaBindServerUnKnownError extends Error {
        public RalvaliaBindServerUnKnownError() {
            super(-1, "server unknown error");
        }
    }

    public static class RalvaliaBindServerCertInvalidError extends Error {
        public RalvaliaBindServerCertInvalidError() {
            super(-1, "cert invalid");
        }
    }

    public static class RalvaliaBindServerAlreadyMiError extends Error {
        public RalvaliaBindServerAlreadyMiError() {
            super(-1, "already mi");
        }
    }

    public static class RalvaliaBindServerAlreadyRalvaliaSameError extends Error {
        public RalvaliaBindServerAlreadyRalvaliaSameError() {
            super(-1, "already ralvalia same");
        }
    }

    public static class RalvaliaBindServerAlreadyRalvaliaOtherError extends Error {
        public RalvaliaBindServerAlreadyRalvaliaOtherError() {
            super(-1, "already ralvalia other");
        }
    }

    public static class RalvaliaBindServerOnlyOneTypeError extends Error {
        public RalvaliaBindServerOnlyOneTypeError() {
            super(-1, "only one type");
        }
    }

    public static class RalvaliaBindServerSnError extends Error {
        public RalvaliaBindServerSnError() {
            super(-1, "sn error");
        }
    }

    /**
     * One per startBind attempt. The private constructor means only BindManager creates them. The
     * nonce is compared by value in cancelIfStale, and device is what cancelBind disconnects.
     */
    public static class BindRecord {
        public WearDevice device;
        public int nonce;

        private BindRecord() {
        }
    }

    /**
     * With log false it succeeds at once. Otherwise it sends BindAck start. On "bind_ack" firmware
     * it then waits up to 30 s for APP_BIND_ACK_RESULT from the device; older firmware succeeds
     * right after the start is accepted. bindAcking is set on entry. The paths shown here clear it
     * on timeout, on a received result, on a disconnect, on old firmware and on start failure.
     */
    public final void startBindAck(final boolean log, final WearDevice device, final PBDevice.DeviceStatus deviceStatus, final OnDeviceBindListener listener, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo("groot-wear", "BindManager.startBindAck " + device.getMac());
        setBindAcking(true);
        if (!log) {
            //1.不需支持BindAck,直接通知成功
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        } else {
            //2.可以支持BindAck，需要发送BindAck
            BleApi.startBindAckStart(device.getBleManager(), new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    //2.1 提交bind ack 如果成功
                    if (Compat.isSupported("bind_ack", device.getPid(), device.getFwVer())) {
                        //2.1.1 手表端会再发bind ack result,等待其收到后再通知成功
                        listener.onConfirm();

                        // Any earlier handler and listener are dropped first, so an older ack wait
                        // can neither time out nor consume a result meant for this one.
                        if (bindAckHandler != null) {
                            bindAckHandler.removeCallbacksAndMessages(null);
                            bindAckHandler = null;
                        }
                        bindAckHandler = new Handler(Looper.myLooper()) {
                            @Override
                            public void dispatchMessage(Message msg) {
                                // After 30 s with no result, the listener carried in obj is
                                // removed, bindAcking is cleared, and the failure uses code 33.
                                if (msg.what == 1) {
                                    removeMessages(1, msg.obj);
                                    device.removeCommandListener((OnDeviceCommandListener) msg.obj);
                                    Logger.logError("groot-wear", "BindManager startBindAck onReceive APP_BIND_ACK_RESULT timeout");
                                    setBindAcking(false);
                                    if (callback != null) {
                                        callback.sendFailureMessage(new Error(33, "onReceive APP_BIND_ACK_RESULT timeout"));
                                    }
                                }
                            }
                        };

                        if (bindAckListener != null) {
                            device.removeCommandListener(bindAckListener);
                            bindAckListener = null;
                        }

                        bindAckListener = new OnDeviceCommandListener() {
                            @Override
                            public void onReceive(DeviceCmd cmd, Object args, AsyncCallback reply) {
                                if (cmd == DeviceCmd.APP_BIND_ACK_RESULT) {
                                    Logger.logInfo("groot-wear", "bind onReceiveReq");
                                    // A result counts only while the timeout is still queued. The
                                    // first result removes the timeout and the listener, so a
                                    // repeat or a later disconnect is ignored.
                                    if (bindAckHandler.hasMessages(1, this)) {
                                        bindAckHandler.removeMessages(1, this);
                                        device.removeCommandListener(this);
                                        // args is cast to int, so it must hold an Integer. Code 0
                                        // succeeds; any other code fails with the code in the
                                        // message, for example 2 gives "BindAckResult not success
                                        // code:2".
                                        int code = (int) args;
                                        Logger.logInfo("groot-wear", "BindManager startBindAck BindAckResult:" + code);
                                        if (code == 0) {
                                            setBindAcking(false);
                                            if (callback != null) {
                                                callback.sendSuccessMessage(null);
                                            }
                                        } else {
                                            setBindAcking(false);
                                            if (callback != null) {
                                                callback.sendFailureMessage(new Error(-1, "BindAckResult not success code:" + code));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDisconnected() {
                                // A disconnect during the wait ends it as a failure, with the same
                                // cleanup as the timeout path.
                                if (bindAckHandler.hasMessages(1, this)) {
                                    bindAckHandler.removeMessages(1, this);
                                    device.removeCommandListener(this);
                                    setBindAcking(false);
                                    if (callback != null) {
                                        callback.sendFailureMessage(new Error(-1, "device is disconnected"));
                                    }
                                }
                            }
                        };

                        device.addCommandListener(bindAckListener);
                        //超时等待
                        Message msg = Message.obtain(bindAckHandler, 1, bindAckListener);
                        bindAckHandler.sendMessageDelayed(msg, 30 * 1000);
                    } else {
                        //2.2 旧版本固件不支持bind ack，直接通知成功
                        Logger.logInfo("groot-wear", "BindManager BleApi.startBindAckStart old version, directly success " + deviceStatus.getFwVer());
                        setBindAcking(false);
                        if (callback != null) {
                            callback.sendSuccessMessage(null);
                        }
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError("groot-wear", "BindManager BleApi.startBindAckStart fail " + error);
                    // A rejected start ends the ack stage at once, so cancelBind afterwards takes
                    // the plain disconnect branch.
                    setBindAcking(false);
                    //2.3 提交bind ack 如果失败，直接通知失败
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
        }
    }

    public final boolean isBindAcking() {
        synchronized (lock) {
            // Read by cancelBind under the same lock, so its choice of branch matches the last
            // value startBindAck wrote.
            return bindAcking;
        }
    }

    public final void setBindAcking(boolean bindAcking) {
        synchronized (lock) {
            this.bindAcking = bindAcking;
        }
    }
}
