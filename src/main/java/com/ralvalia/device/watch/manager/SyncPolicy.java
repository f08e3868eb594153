/*
 * Syncs the Ralvalia binding between a connected watch and the account's server-side device list,
 * reporting each step asynchronously through AsyncCallback. startSync refreshes the server list
 * through the device's OnBindSyncListener, then hands the watch's DeviceStatus to
 * startSyncRalvalia, which branches on the status's bind flag. If the watch is bound and its uid
 * matches the account, a token challenge checks it; if the uid differs, the list is fetched again
 * and the watch is rebound by token; if the watch is unbound, its server binding is removed using
 * an unbind token read from the watch. The token challenge runs in two BLE exchanges,
 * startValidateTokenSession then sendValidateTokenEncrypt, and each has its own 5-second Handler
 * timeout on the calling thread's Looper.
 */
package com.ralvalia.device.watch.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;
import com.ralvalia.ble.connector.request.result.WriteResult;
import com.ralvalia.common.ble.stack.BleByteUtils;
import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.device.watch.WatchBaileysDevice;
import com.ralvalia.device.watch.utils.DeviceStatusUtil;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.UnBindDeviceResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;

import java.util.Arrays;
import java.util.UUID;

/**
 * Holds no instance state: each call builds its own Handler and anonymous callbacks, so calls
 * share nothing but the static constants below.
 */
public class SyncPolicy {

    private static final String TAG = "SyncPolicy";

    /**
     * The only message kind either timeout Handler posts; each Handler's removeMessages drops only
     * the messages that Handler posted itself.
     */
    private static final int MSG_TIMEOUT_RECEIVE_TICKS = 1;

    /**
     * Milliseconds to wait, counted from before the notify setup or the write is issued, so the
     * limit covers the BLE setup as well as the watch's reply.
     */
    private static final long RALVALIA_VALIDATE_TOKEN_TIMEOUT = 5000L;

    /**
     * Written to the event characteristic to open a session; the watch answers with a tick on the
     * token characteristic.
     */
    private static final int RALVALIA_VALIDATE_TOKEN_SESSION_START = -851198974;

    /**
     * Turned into four bytes and enciphered under the mixed token to form the payload of the
     * second exchange.
     */
    private static final int RALVALIA_VALIDATE_TOKEN_SESSION_ENCRYPT = -1816155125;

    /**
     * The four bytes that the watch's reply must equal once enciphered under the mixed token.
     */
    private static final int RALVALIA_VALIDATE_TOKEN_ACK = 0x369A58CB;

    /**
     * Raw-typed pass-through to startSyncRalvalia; the untyped callback is passed on unchecked, so
     * callers must supply one that takes a DeviceStatus and an Error.
     */
    public static void syncRalvalia(final WatchBaileysDevice device, final PBDevice.DeviceStatus status, final AsyncCallback resultCallback) {
        startSyncRalvalia(device, status, resultCallback);
    }

    /**
     * Refreshes the server device list without forcing (false) before syncing, so
     * getSyncRalvaliaDevice looks up the current list.
     */
    public static void startSync(final WatchBaileysDevice device, final PBDevice.DeviceStatus status, final AsyncCallback<PBDevice.DeviceStatus, Error> resultCallback) {
        Logger.logInfo(TAG, "SyncPolicy.startSync");
        // Checked before anything else because every later step, including the BLE writes, goes
        // through device.getDevice().
        if (device.getDevice() == null) {
            if (resultCallback != null) {
                resultCallback.sendFailureMessage(new Error("watch device is null"));
            }
            return;
        }
        if (device.getOnBindSyncListener() != null) {
            device.getOnBindSyncListener().getServerDeviceList(false, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Runs only after the list refresh succeeds, so the did lookups inside
                    // startSyncRalvalia see the refreshed list; a refresh failure is forwarded and
                    // no sync is attempted.
                    syncRalvalia(device, status, new AsyncCallback<PBDevice.DeviceStatus, Error>() {
                        @Override
                        public void onSuccess(PBDevice.DeviceStatus newStatus) {
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(newStatus);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(TAG, "SyncPolicy startSyncRalvalia fail " + error);
                            if (resultCallback != null) {
                                resultCallback.sendFailureMessage(error);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Error error) {
                    if (resultCallback != null) {
                        resultCallback.sendFailureMessage(error);
                    }
                }
            });
        }
    }

    /**
     * Reconciles the bind state the watch reports with the account; the callback receives a status
     * copy after a token check or an unbind, null after a rebind, or an Error.
     */
    public static void startSyncRalvalia(final WatchBaileysDevice device, final PBDevice.DeviceStatus status, final AsyncCallback<PBDevice.DeviceStatus, Error> resultCallback) {
        Logger.logInfo(TAG, "SyncPolicy.startSyncRalvalia device=" + device);

        // The did keys every server lookup and unbind call below, so an empty did stops the sync
        // at once with code -1.
        String did = status.getDid();
        if (TextUtils.isEmpty(did)) {
            Logger.logError(TAG, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) DeviceStatus.Did(null)");
            if (resultCallback != null) {
                resultCallback.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true), DeviceStatus.Did(null)"));
            }
            return;
        }

        // account is the uid held on the device wrapper; deviceAccount is the uid the watch says
        // it is bound to.
        String account = device.getUid();
        String deviceAccount = status.getRalvaliaUid();
        boolean rx_hasApBind = status.getRalvaliaBindStatus();
        Logger.logInfo(TAG, "SyncPolicy.startSyncRalvalia accountRalvaliaUid=" + account + " deviceRalvaliaUid=" + deviceAccount);

        //检查RX账号的绑定情况
        if (rx_hasApBind) {
            // A watch that claims to be bound but reports no uid cannot be matched, so it fails
            // with code 45 before any server lookup.
            if (TextUtils.isEmpty(deviceAccount)) {
                Logger.logError(TAG, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) DeviceStatus.RalvaliaUid(null)");
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(new Error(45, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) DeviceStatus.RalvaliaUid(null)"));
                }
                return;
            }
            if (device.getOnBindSyncListener() == null) {
                return;
            }
            // This lookup returns at once, with no callback; null is reported with code 45, the
            // same code as a missing uid.
            Device ralvaliaDevice = device.getOnBindSyncListener().getSyncRalvaliaDevice(did);
            if (ralvaliaDevice == null) {
                Logger.logInfo(TAG, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) ralvaliaDevice(null)");
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(new Error(45, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) other uid"));
                }
                return;
            }
            Logger.logInfo(TAG, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(true) ralvaliaDevice(exist) DeviceStatus.RalvaliaUid(" + deviceAccount + ") Account.RalvaliaUid(" + account + ")");
            // Example: watch uid "a1" and account uid "a1" take the token check, while "a1"
            // against "b2" takes the retry branch. deviceAccount is already known to be non-empty
            // here.
            if (TextUtils.equals(deviceAccount, account)) {
                Logger.logInfo(TAG, "SyncPolicy startRalvaliaValidateDeviceToken WearDevice.DeviceToken present");
                // The server entry holds the token as Base64, so it is decoded to raw bytes for
                // the cipher; the decoded token needs at least four bytes for the XOR step in
                // startRalvaliaValidateDeviceToken.
                startRalvaliaValidateDeviceToken(device, Base64Coder.decode(ralvaliaDevice.getToken()), new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Success returns an unchanged copy of the status, because the binding was
                        // already consistent.
                        PBDevice.DeviceStatus newStatus = DeviceStatusUtil.copyToBuilder(status).build();
                        if (resultCallback != null) {
                            resultCallback.sendSuccessMessage(newStatus);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logInfo(TAG, "SyncPolicy startRalvaliaValidateDeviceToken fail:" + error);
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(error);
                        }
                    }
                });
            } else {
                Logger.logInfo(TAG, "SyncPolicy startSyncRalvalia retry getServerDeviceList");
                // Passes true where startSync passes false, then repeats the did lookup once this
                // call returns.
                device.getOnBindSyncListener().getServerDeviceList(true, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Device ralvaliaDevice = device.getOnBindSyncListener().getSyncRalvaliaDevice(did);
                        Logger.logError(TAG, "SyncPolicy startSyncRalvalia retry getServerDeviceList onSuccess ralvaliaDevice=" + ralvaliaDevice);
                        if (ralvaliaDevice == null) {
                            if (resultCallback != null) {
                                resultCallback.sendFailureMessage(new Error("device list is empty"));
                            }
                        } else {
                            // Rebinds with the token held on the device wrapper, not the one in
                            // the server entry just found; the entry is only used to confirm that
                            // the did is on the list.
                            device.getDevice().bindByToken(device.getToken(), new AsyncBleCallback<Void, BleError>() {
                                @Override
                                public void onFailure(BleError error) {
                                    Logger.logError(TAG, "SyncPolicy startSyncRalvalia retry bindByToken onFailure:" + error);
                                    if (resultCallback != null) {
                                        resultCallback.sendFailureMessage(new Error("retry send deviceToken and uid error"));
                                    }
                                }

                                @Override
                                public void onSuccess(Void aVoid) {
                                    if (resultCallback != null) {
                                        // Success here reports null rather than a status, so
                                        // callers of startSync must accept a null status after a
                                        // rebind.
                                        resultCallback.sendSuccessMessage(null);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(TAG, "SyncPolicy startSyncRalvalia retry getServerDeviceList onFailure:" + error);
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(error);
                        }
                    }
                });
            }
        } else {
            if (device.getOnBindSyncListener() == null) {
                return;
            }
            Logger.logInfo(TAG, "SyncPolicy startSyncRalvalia DeviceStatus.RalvaliaBindStatus(false)");
            // For an unbound watch, an unbind token is read from the watch over BLE and passed
            // with the did to the server so that the server-side binding can be cleared.
            device.getDevice().getUnbindToken(new AsyncBleCallback<String, BleError>() {
                @Override
                public void onSuccess(final String token) {
                    Logger.logInfo(TAG, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken");
                    device.getOnBindSyncListener().unbindRalvaliaByDeviceToken(did, token, new AsyncCallback<UnBindDeviceResult, Error>() {

                        @Override
                        public void onSuccess(UnBindDeviceResult result) {
                            Logger.logInfo(TAG, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess code:" + result.getCode());
                            // Only code 0 counts as done; any other code is reported as a failure
                            // with code -1, and the local entry is left in place.
                            if (result.getCode() == 0) {
                                // The listener is read again because this runs after two
                                // asynchronous calls, and it may have been cleared in the
                                // meantime.
                                if (device.getOnBindSyncListener() == null) {
                                    return;
                                }
                                // Drops the did from the local list before the success status is
                                // sent.
                                device.getOnBindSyncListener().unbindDevice(did);
                                // The returned status is a copy with the bind flag forced to
                                // false, so the caller sees the state the server now holds.
                                PBDevice.DeviceStatus.Builder builder = DeviceStatusUtil.copyToBuilder(status);
                                builder.setRalvaliaBindStatus(false);

                                PBDevice.DeviceStatus newStatus = builder.build();
                                if (resultCallback != null) {
                                    resultCallback.sendSuccessMessage(newStatus);
                                }

                            } else {
                                Logger.logError(TAG, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but wrong code");
                                if (resultCallback != null) {
                                    resultCallback.sendFailureMessage(new Error(-1, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken onSuccess, but wrong code"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(TAG, "SyncPolicy startSyncRalvalia DeviceHeyApi.unbindRalvaliaByDeviceRalvaliaUnbindToken fail:" + error);
                            if (resultCallback != null) {
                                resultCallback.sendFailureMessage(error);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(BleError e) {
                    Logger.logError(TAG, "SyncPolicy startSyncRalvalia BleApi.getRalvaliaUnbindToken fail:" + e);
                    if (resultCallback != null) {
                        // The BleError's code and message are copied into an Error, so callers
                        // handle a single error type.
                        resultCallback.sendFailureMessage(new Error(e.getCode(), e.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Named alias of sendValidateTokenEncrypt with a raw callback;
     * startRalvaliaValidateDeviceToken calls through it.
     */
    public static void sendEncryptedValidateToken(WatchBaileysDevice device, byte[] validateToken, byte[] encryptedToken, AsyncCallback resultCallback) {
        sendValidateTokenEncrypt(device, validateToken, encryptedToken, resultCallback);
    }

    /**
     * A separate type lets callers tell a missing tick apart from other failures by its class,
     * since its code -1 is shared with many other errors.
     */
    public static class RalvaliaValidateDeviceTokenReceiveTickTimeoutError extends Error {

        public RalvaliaValidateDeviceTokenReceiveTickTimeoutError() {
            super(-1, "ralvalia validate device token receive tick timeout");
        }
    }

    /**
     * Challenge-response check with the token: a tick is fetched and mixed into the token, and the
     * watch must answer with the expected ack. The token must hold at least four bytes.
     */
    public static void startRalvaliaValidateDeviceToken(final WatchBaileysDevice device, final byte[] token, final AsyncCallback<Void, Error> resultCallback) {
        Logger.logInfo(TAG, "SyncPolicy.startRalvaliaValidateDeviceToken");
        startValidateTokenSession(device, new AsyncCallback<byte[], Error>() {

            @Override
            public void onSuccess(byte[] tick) {
                // The tick may arrive as the link drops; checking isConnected before the next step
                // stops the exchange from writing to a device that is gone.
                if (!device.getDevice().isConnected()) {
                    Logger.logInfo(TAG, "SyncPolicy startRalvaliaValidateDeviceToken startRalvaliaValidateDeviceTokenStartSession onSuccess, but canceled");
                    if (resultCallback != null) {
                        resultCallback.sendFailureMessage(new Error(-1, "startRalvaliaValidateDeviceTokenStartSession success, but canceled"));
                    }
                    return;
                }

                // encrypt_tick is the tick enciphered under the token; only its first four bytes
                // are used below.
                byte[] encrypt_tick = BleCipher.encrypt(token, tick);
                // Copies the whole token so the caller's array is not changed by the XOR below.
                byte[] tokenArray = Arrays.copyOfRange(token, 0, token.length);
                // XORs the first four token bytes with the first four bytes of encrypt_tick.
                // Example: token byte 0x10 and encrypt_tick byte 0x03 give 0x13. Bytes from index
                // four onward stay as they are in the token.
                for (int i = 0; i < 4; i++) {
                    tokenArray[i] = (byte) (tokenArray[i] ^ encrypt_tick[i]);
                }

                // The session constant, as four bytes from ByteUtil.fromInt, is enciphered under
                // the mixed token and sent; the mixed token is also passed along as the key for
                // checking the ack.
                byte[] encrypt_token = BleCipher.encrypt(tokenArray, ByteUtil.fromInt(RALVALIA_VALIDATE_TOKEN_SESSION_ENCRYPT));
                sendEncryptedValidateToken(device, tokenArray, encrypt_token, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // A success that arrives after a disconnect is reported as a failure, so
                        // the caller never treats a dropped link as a verified binding.
                        if (!device.getDevice().isConnected()) {
                            Logger.logInfo(TAG, "SyncPolicy startRalvaliaValidateDeviceToken startRalvaliaValidateDeviceTokenSendEncrypt onSuccess, but canceled");
                            if (resultCallback != null) {
                                resultCallback.sendFailureMessage(new Error(-1, "startRalvaliaValidateDeviceTokenSendEncrypt success, but canceled"));
                            }
                            return;
                        }

                        if (resultCallback != null) {
                            resultCallback.sendSuccessMessage(null);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(TAG, "SyncPolicy startRalvaliaValidateDeviceToken startRalvaliaValidateDeviceTokenSendEncrypt fail " + error);
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "SyncPolicy startRalvaliaValidateDeviceToken startRalvaliaValidateDeviceTokenStartSession fail " + error);
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * First exchange: turns on notifications for the token characteristic, writes the
     * session-start constant to the event characteristic, and hands the watch's reply on the token
     * characteristic to the callback as the tick.
     */
    public static void startValidateTokenSession(final WatchBaileysDevice device, final AsyncCallback<byte[], Error> resultCallback) {
        Logger.logInfo(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession");

        // Bound to the calling thread's Looper, so this must run on a thread that has one; the
        // timeout failure is delivered on that thread, and only the timeout message is acted on.
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == MSG_TIMEOUT_RECEIVE_TICKS) {
                    Logger.logError(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession receive tick timeout");
                    if (resultCallback != null) {
                        resultCallback.sendFailureMessage(new RalvaliaValidateDeviceTokenReceiveTickTimeoutError());
                    }
                }
            }
        };

        // Armed before the notify setup, so the five seconds cover setNotify, the write and the
        // reply. Whether this message is still queued also marks whether the session is still
        // open.
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT_RECEIVE_TICKS), RALVALIA_VALIDATE_TOKEN_TIMEOUT);

        // Notifications must be on before the start write; otherwise the watch's reply on the
        // token characteristic would not be delivered to onResponse.
        device.getDevice().setNotify(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, new AsyncBleCallback<DescriptorWriteResult, BleError>() {
            @Override
            public void onSuccess(DescriptorWriteResult result) {
                device.getDevice().writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_EVENT, BleByteUtils.fromInt(RALVALIA_VALIDATE_TOKEN_SESSION_START), new AsyncBleCallback<WriteResult, BleError>() {
                    @Override
                    public void onFailure(BleError error) {
                        handler.removeMessages(MSG_TIMEOUT_RECEIVE_TICKS);
                        Logger.logInfo(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession writeCharacter RALVALIA_VALIDATE_TOKEN_SESSION_START onFailure:" + error);
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error(error.getCode(), error.getMessage()));
                        }
                    }

                    // A successful write is only logged; the session ends with the reply in
                    // onResponse or with the timeout.
                    @Override
                    public void onSuccess(WriteResult result) {
                        Logger.logInfo(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession writeCharacter RALVALIA_VALIDATE_TOKEN_SESSION_START onSuccess");
                    }

                    @Override
                    public void onResponse(UUID service, UUID character, byte[] value) {
                        // Replies on other services or characteristics are ignored and leave the
                        // timeout running.
                        if (!BleSetting.SERVICE_MI.equals(service) || !BleSetting.CHARACTER_MI_TOKEN.equals(character)) {
                            return;
                        }
                        // If the timeout has already fired or a failure has removed it, the
                        // session is over and a late reply is dropped, so this path reports only
                        // one outcome.
                        if (!handler.hasMessages(MSG_TIMEOUT_RECEIVE_TICKS)) {
                            return;
                        }
                        handler.removeMessages(MSG_TIMEOUT_RECEIVE_TICKS);
                        // Ticks shorter than four bytes are rejected. Example: a two-byte reply
                        // fails with code -1 instead of reaching the token step.
                        if (value == null || value.length < 4) {
                            Logger.logError(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession onCharacterChanged value wrong " + ByteUtil.byteToString(value));
                            if (resultCallback != null) {
                                resultCallback.sendFailureMessage(new Error(-1, "receive tick value wrong"));
                            }
                            return;
                        }
                        Logger.logInfo(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenStartSession onCharacterChanged success");
                        if (resultCallback != null) {
                            resultCallback.sendSuccessMessage(value);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BleError error) {
                handler.removeMessages(MSG_TIMEOUT_RECEIVE_TICKS);
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(new Error(error.getCode(), error.getMessage()));
                }
            }
        });
    }

    /**
     * Second exchange: writes encryptedToken to the token characteristic and waits for the watch's
     * reply there; success requires that reply, enciphered under token, to equal the four bytes of
     * RALVALIA_VALIDATE_TOKEN_ACK.
     */
    public static void sendValidateTokenEncrypt(final WatchBaileysDevice device, final byte[] token, final byte[] encryptedToken, final AsyncCallback<Void, Error> resultCallback) {
        Logger.logInfo(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenSendEncrypt");

        // A separate Handler from the session one, so removing its timeout message cannot cancel
        // the other exchange's timer.
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == MSG_TIMEOUT_RECEIVE_TICKS) {
                    Logger.logError(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenSendEncrypt receive ack timeout");
                    if (resultCallback != null) {
                        resultCallback.sendFailureMessage(new Error(27, "receive ack timeout"));
                    }
                }
            }
        };

        // Armed before the write, so the five seconds cover both the write and the ack; when it
        // expires the caller gets code 27.
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT_RECEIVE_TICKS), RALVALIA_VALIDATE_TOKEN_TIMEOUT);

        // No setNotify is issued here; the reply comes back on the token characteristic whose
        // notifications startValidateTokenSession turned on, which is why the session runs first.
        device.getDevice().writeCharacter(BleSetting.SERVICE_MI, BleSetting.CHARACTER_MI_TOKEN, encryptedToken, new AsyncBleCallback<WriteResult, BleError>() {
            @Override
            public void onFailure(BleError error) {
                Logger.logError(TAG, "SyncPolicy.startRalvaliaValidateDeviceTokenSendEncrypt writeCharacter CHARACTER_MI_TOKEN fail " + error);
                handler.removeMessages(MSG_TIMEOUT_RECEIVE_TICKS);
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(new Error(error.getCode(), error.getMessage()));
                }
            }

            // A successful write proves nothing on its own; only the ack in onResponse or the
            // timeout completes the exchange.
            @Override
            public void onSuccess(WriteResult aVoid) {

            }

            @Override
            public void onResponse(UUID service, UUID character, byte[] value) {
                if (!BleSetting.SERVICE_MI.equals(service) || !BleSetting.CHARACTER_MI_TOKEN.equals(character)) {
                    return;
                }
                // A reply that arrives after the timeout or after a write failure is ignored.
                if (!handler.hasMessages(MSG_TIMEOUT_RECEIVE_TICKS)) {
                    return;
                }
                handler.removeMessages(MSG_TIMEOUT_RECEIVE_TICKS);
                // The reply is enciphered under the mixed token, the same key used to build the
                // payload, and compared byte by byte with the ack constant's four bytes; a
                // mismatch fails with code -1.
                byte[] encryptAck = BleCipher.encrypt(token, value);
                if (ByteUtil.byteEquals(encryptAck, ByteUtil.fromInt(RALVALIA_VALIDATE_TOKEN_ACK))) {
                    Logger.logInfo(TAG, "startRalvaliaValidateDeviceTokenSendEncrypt success");
                    if (resultCallback != null) {
                        resultCallback.sendSuccessMessage(null);
                    }
                } else {
                    Logger.logError(TAG, "startRalvaliaValidateDeviceTokenSendEncrypt onCharacterChanged wrong encrypt, Received:" + ByteUtil.byteToString(encryptAck) + " RALVALIA_VALIDATE_TOKEN_ACK:0x369A58CB");
                    if (resultCallback != null) {
                        resultCallback.sendFailureMessage(new Error(-1, "wrong encrypt"));
                    }
                }
            }
        });
    }
}
