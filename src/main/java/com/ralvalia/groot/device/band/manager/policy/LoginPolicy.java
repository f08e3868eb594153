/*
 * Connects to a wearable over BLE and then runs a login sequence. The sequence checks the bind
 * status, runs a two-step token handshake, checks the device's run state, and then starts time and
 * device-info syncing without waiting for it. startLogin chains these steps through nested
 * AsyncCallbacks and checks ConnectManager.isCancelled after each asynchronous step, so a late
 * success becomes a failure. startLoginSession and sendEncryptedToken each pair a temporary
 * BleManager listener with a 5-second Handler timeout message whose token is that listener. Their
 * Handlers use Looper.myLooper(), so they need a calling thread that has a Looper.
 */
package com.ralvalia.groot.device.band.manager.policy;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.manager.ConnectManager;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.lib.ble.BleManager;
import com.ralvalia.groot.lib.ble.BleSetting;
import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.ble.stack.crypto.BleByteUtils;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.FwVerUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Arrays;

/**
 * 登录策略，包括登录，鉴权和同步时间时区
 */
public class LoginPolicy {

    /**
     * Shared static monitor. In this class it only wraps the post-login sync requests, so those
     * requests are serialized with any other code that synchronizes on LoginPolicy.lock.
     */
    public static final Object lock = new Object();

    /**
     * 连接同步RunState
     */
    public static void syncRunStateAndLogin(final WearDevice wearDevice, final PBDevice.DeviceStatus deviceStatus,
                                final ConnectManager.ConnectSource source, final AsyncCallback callback) {
        //登录同步
        syncRunState(wearDevice, deviceStatus, source, callback);
    }

    /**
     * 登录
     */
    public static void startRalvaliaLogin(final WearDevice wearDevice, final AsyncCallback callback) {
        // Pass-through with no logic of its own. The session start, the token XOR and the
        // encrypted send all happen in loginWithToken.
        loginWithToken(wearDevice, callback);
    }

    /**
     * 发送auth
     */
    public static void sendEncryptedAuth(final WearDevice wearDevice, final byte[] originalToken,
                                           final byte[] encryptToken, final AsyncCallback callback) {
        // Pass-through. originalToken is the token after the XOR step; it is needed later to check
        // the device's reply, while only encryptToken goes over the air.
        sendEncryptedToken(wearDevice, originalToken, encryptToken, callback);
    }

    /**
     * 连接登录
     */
    public static void startLogin(final WearDevice wearDevice,
                                  final ConnectManager.ConnectSource source,
                                  final AsyncCallback<WearDevice, Error> callback) {
        // Returns without invoking the callback, so a caller that starts a login on a connected
        // device gets neither success nor failure.
        if (wearDevice.isConnected()) {
            Logger.logInfo("groot-wear", "LoginPolicy.startLogin device is connected already");
            return;
        }
        Logger.logInfo("groot-wear", "LoginPolicy.startConnect");
        //连接
        CommonPolicy.startConnect(wearDevice, new AsyncCallback<PBDevice.DeviceStatus, Error>() {
            // Entry point of the whole chain: connect, then log in, then sync the run state, then
            // start the post-login requests.
            @Override
            public void onSuccess(final PBDevice.DeviceStatus t) {
                // A null status from startConnect is treated as "already connected" and, as above,
                // leaves the callback uncalled.
                if (t == null) {
                    Logger.logInfo("groot-wear", "LoginPolicy CommonPolicy.startConnect onSuccess device is connected already");
                    return;
                }
                // Only a bound device proceeds to login. An unbound device gets error 46 and is
                // disconnected.
                if (t.getRalvaliaBindStatus()) {
                    // Cancellation is checked here and again after login and after the run-state
                    // sync. In each case the link is dropped and the callback gets code -1 with a
                    // message naming the finished stage.
                    if (ConnectManager.isCancelled()) {
                        Logger.logInfo("groot-wear", "LoginPolicy.startLogin CommonPolicy.startConnect onSuccess, but canceled");
                        wearDevice.disconnect(null);
                        if (callback != null) {
                            callback.sendFailureMessage(new Error(-1, "connect success, but canceled"));
                        }
                        return;
                    }
                    //登录
                    startRalvaliaLogin(wearDevice, new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void v) {
                            // Login has already succeeded on the device, so a cancellation here
                            // still disconnects to leave no half-open session.
                            if (ConnectManager.isCancelled()) {
                                Logger.logInfo("groot-wear", "LoginPolicy.startLoginRalvalia onSuccess, but canceled");
                                wearDevice.disconnect(null);
                                if (callback != null) {
                                    callback.sendFailureMessage(new Error(-1, "startLoginSession success, but canceled"));
                                }
                                return;
                            }
                            //登录同步
                            syncRunStateAndLogin(wearDevice, t, source, new AsyncCallback<Void, Error>() {
                                @Override
                                public void onSuccess(Void t) {
                                    // Final cancellation check before any post-login traffic is
                                    // sent.
                                    if (ConnectManager.isCancelled()) {
                                        Logger.logInfo("groot-wear", "LoginPolicy.startLogin startSyncRunState onSuccess, but canceled");
                                        wearDevice.disconnect(null);
                                        if (callback != null) {
                                            callback.sendFailureMessage(new Error(-1, "startSyncRunState success, but canceled"));
                                        }
                                        return;
                                    }
                                    // Holds the shared lock only while these requests are issued.
                                    // Each request gets a null callback, so its result is neither
                                    // awaited nor reported.
                                    synchronized (lock) {
                                        // Compat looks up support by product id and firmware
                                        // version. Firmware that supports sync_time gets a
                                        // time-zone sync; older firmware gets a device-settings
                                        // request instead, which the code comment says carries the
                                        // current time.
                                        if (Compat.isSupported("sync_time", wearDevice.getPid(), wearDevice.getFwVer())) {
                                            //同步时间时区
                                            CommonPolicy.syncTimeZone(wearDevice, null);
                                        } else {
                                            //同步设备参数（主要是当前时间）
                                            CommonPolicy.requestDeviceSettings(wearDevice, null);
                                        }
                                        //获取设备信息
                                        CommonPolicy.requestDeviceInfo(wearDevice, null);
                                        // The foreground-status message is only sent when Compat
                                        // reports send_app_status support for this pid and
                                        // firmware.
                                        if (Compat.isSupported("send_app_status", wearDevice.getPid(), wearDevice.getFwVer())) {
                                            //发送App展示状态
                                            CommonPolicy.sendAppForeground(wearDevice, null);
                                        }
                                    }
                                    // Success is reported as soon as the requests above have been
                                    // issued, not when they complete.
                                    if (callback != null) {
                                        callback.sendSuccessMessage(wearDevice);
                                    }
                                }

                                @Override
                                public void onFailure(Error error) {
                                    // A run-state failure means login already succeeded, yet the
                                    // device is still disconnected before the error is passed on.
                                    Logger.logError("groot-wear", "LoginPolicy.startLogin startSyncRunState fail " + error);
                                    wearDevice.disconnect(null);
                                    if (callback != null) {
                                        callback.sendFailureMessage(error);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Error error) {
                            // Login failure (bad token, timeout, wrong ack, disconnect) tears the
                            // connection down so a later attempt starts from scratch.
                            Logger.logError("groot-wear", "LoginPolicy.startLoginRalvalia fail " + error);
                            wearDevice.disconnect(null);
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    });
                } else {
                    // The callback gets error 46 before the disconnect is requested.
                    Logger.logInfo("groot-wear", "LoginPolicy.startLogin startSync success, but already unbind");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(46, "already unbind"));
                    }
                    wearDevice.disconnect(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                // Connect failed, so there is no disconnect here, only forwarding of the error.
                Logger.logError("groot-wear", "CommonPolicy.startConnect fail " + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * 进入登录会话，然后用token建立登录，返回登录结果
     */
    public static void loginWithToken(final WearDevice wearDevice, final AsyncCallback<Void, Error> callback) {
        // Runs both handshake steps in order: startLoginSession obtains a value from the device,
        // then sendEncryptedAuth proves the token and checks the device's acknowledgement.
        Logger.logInfo("groot-wear", "LoginPolicy startLoginRalvalia");
        // An empty or null stored token fails at once with -1, before any BLE traffic.
        if (TextUtils.isEmpty(wearDevice.getToken())) {
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "LoginPolicy.startLoginRalvalia device token is null"));
            }
            return;
        }
        // 原始密钥
        final byte[] token = Base64Coder.decode(wearDevice.getToken());
        //进入登录状态
        startLoginSession(wearDevice, new AsyncCallback<byte[], Error>() {
            // t is the notification payload from startLoginSession, which has already been checked
            // to be at least 4 bytes long.
            @Override
            public void onSuccess(byte[] t) {
                // Cancellation after the session start skips the encrypted send. Disconnecting is
                // left to the caller, as startLogin does.
                if (ConnectManager.isCancelled()) {
                    Logger.logInfo("groot-wear", "LoginPolicy startLoginRalvalia startRalvaliaLoginSession onSuccess, but canceled");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(-1, "startRalvaliaLoginSession success, but canceled"));
                    }
                    return;
                }
                // BleCipher.encrypt is applied to the decoded token and the device's payload. Only
                // the first 4 bytes of its output are used below.
                byte[] toBeProcessed = BleCipher.encrypt(token, t);
                // Works on a copy so that the decoded token itself is left unchanged.
                byte[] originalToken = Arrays.copyOfRange(token, 0, token.length);
                // XORs the first 4 bytes of the copy with the cipher output; later bytes stay as
                // decoded. Example: token byte 0x12 and output byte 0x34 give 0x26. Both arrays
                // need at least 4 bytes, or an ArrayIndexOutOfBoundsException is thrown.
                for (int i = 0; i < 4; i++) {
                    originalToken[i] = (byte) (originalToken[i] ^ toBeProcessed[i]);
                }
                //xor后的token加密
                byte[] encryptToken = BleCipher.encrypt(originalToken, ByteUtil.fromInt(0x93BFAC0A));
                //发送加密后的密钥
                sendEncryptedAuth(wearDevice, originalToken, encryptToken, new AsyncCallback<Void, Error>() {
                    // Reached only after the device's reply matched the expected acknowledgement
                    // in sendEncryptedToken.
                    @Override
                    public void onSuccess(Void t) {
                        // Cancellation at this point reports failure even though the device has
                        // accepted the login.
                        if (ConnectManager.isCancelled()) {
                            Logger.logInfo("groot-wear", "LoginPolicy startLoginRalvalia startRalvaliaSendEncrypt onSuccess, but canceled");
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(-1, "startRalvaliaSendEncrypt success, but canceled"));
                            }
                            return;
                        }
                        // Login carries no payload, so success is sent with null.
                        if (callback != null) {
                            callback.sendSuccessMessage(null);
                        }
                    }

                    // Errors from the send step (write failure, ack timeout 27, disconnect 2,
                    // wrong encrypt -1) are passed through unchanged.
                    @Override
                    public void onFailure(Error error) {
                        Logger.logError("groot-wear", "LoginPolicy startLoginRalvalia startRalvaliaSendEncrypt fail " + error);
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });

            }

            // Session-start errors, including the RalvaliaLoginReceiveTickTimeoutError subclass,
            // are forwarded as they are, so callers can still tell the timeout apart.
            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-wear", "LoginPolicy startLoginRalvalia startRalvaliaLoginSession fail " + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * 打开enable，注册监听器，发送START指令给设备，进入登录会话状态
     */
    public static void startLoginSession(final WearDevice wearDevice, final AsyncCallback<byte[], Error> callback) {
        // Enables notifications on the token characteristic, then writes a fixed 4-byte start
        // command to the login-control characteristic. It then waits up to 5 seconds for the
        // device to notify a value of at least 4 bytes.
        Logger.logInfo("groot-wear", "LoginPolicy.startRalvaliaLoginSession");
        // The Handler runs on the caller's Looper, so the timeout is delivered on that thread.
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // what 1 is the only message posted; it is the 5-second timeout.
                if (msg.what == 1) {
                    // The token is the listener, so only this attempt's timeout is cleared.
                    removeMessages(1, msg.obj);
                    // msg.obj is the listener added below. It is removed so that a late
                    // notification is not handled after the timeout.
                    wearDevice.getBleManager().removeListener((BleManager.ManagerListener) msg.obj);
                    Logger.logError("groot-wear", "LoginPolicy.startRalvaliaLoginSession receive tick timeout");
                    if (callback != null) {
                        // A dedicated error type lets callers tell this timeout apart from other
                        // failures that also use code -1.
                        callback.sendFailureMessage(new RalvaliaLoginReceiveTickTimeoutError());
                    }
                }
            }
        };
        // Temporary listener that handles one reply from the token characteristic, or a
        // disconnect.
        final BleManager.ManagerListener listener = new BleManager.ManagerListener() {

            @Override
            public void onCharacterChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                // Notifications from other services or characteristics are ignored, and the
                // listener stays registered for them.
                if (characteristic.getService().getUuid().equals(BleSetting.SERVICE_RALVALIA) &&
                        characteristic.getUuid().equals(BleSetting.CHARACTER_MI_TOKEN)) {
                    // A pending timeout message means the attempt is still open. Once the timeout
                    // has fired, a late notification is dropped here.
                    if (handler.hasMessages(1, this)) {
                        handler.removeMessages(1, this);
                        wearDevice.getBleManager().removeListener(this);
                        // Null or shorter-than-4-byte payloads fail with -1, because
                        // loginWithToken uses 4 bytes derived from this value.
                        if (value == null || value.length < 4) {
                            Logger.logError("groot-wear", "LoginPolicy.startRalvaliaLoginSession onCharacterChanged value wrong "
                                    + ByteUtil.byteToString(value));
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(-1, "wrong value"));
                            }
                            return;
                        }
                        Logger.logInfo("groot-wear", "LoginPolicy.startRalvaliaLoginSession onCharacterChanged success");
                        if (callback != null) {
                            callback.sendSuccessMessage(value);
                        }
                    }
                }
            }

            @Override
            public void onDisconnected(BleManager.ManagerDisconnectedCause value) {
                // A disconnect ends the wait with code 2. It does not check hasMessages, so it
                // relies on the timeout path having already removed this listener.
                handler.removeMessages(1, this);
                wearDevice.getBleManager().removeListener(this);
                Logger.logError("groot-wear", "LoginPolicy.startRalvaliaLoginSession onDisconnected");
                if (callback != null) {
                    callback.sendFailureMessage(new Error(2, "disconnected"));
                }
            }
        };
        // The timeout is posted before the listener is added. The listener treats a pending
        // message as "still waiting", so a very fast reply could otherwise be ignored.
        handler.sendMessageDelayed(Message.obtain(handler, 1, listener), 5000);
        // Registered before notifications are enabled and the command is written, so the device's
        // reply cannot arrive before anyone listens.
        wearDevice.getBleManager().addListener(listener);
        // The start command is written only after the notification descriptor write succeeds, so
        // the reply is delivered.
        wearDevice.notify(BleSetting.SERVICE_RALVALIA, BleSetting.CHARACTER_MI_TOKEN, new AsyncCallback<DescriptorWriteResult, Error>() {
            @Override
            public void onSuccess(DescriptorWriteResult t) {
                Logger.logInfo("groot-wear", "LoginPolicy.startRalvaliaLoginSession notify CHARACTER_MI_TOKEN onSuccess");
                // The 4-byte command is built by BleByteUtils.intToBytes from a fixed constant.
                wearDevice.writeCharacter(BleSetting.SERVICE_RALVALIA, BleSetting.CHARACTER_LOGIN_CONTROL,
                        BleByteUtils.intToBytes(0xCD43BC01), new AsyncCallback<WriteResult, Error>() {

                            // Write success only logs. The real result comes later through the
                            // listener's onCharacterChanged.
                            @Override
                            public void onSuccess(WriteResult t) {
                                Logger.logInfo("groot-wear", "LoginPolicy.startRalvaliaLoginSession writeCharacter RALVALIA_LOGIN_SESSION_START onSuccess");
                            }

                            @Override
                            public void onFailure(Error error) {
                                // A failed write cancels the timeout and the listener so that
                                // neither reports again for this attempt.
                                handler.removeMessages(1, listener);
                                wearDevice.getBleManager().removeListener(listener);
                                Logger.logInfo("groot-wear", "LoginPolicy.startRalvaliaLoginSession writeCharacter RALVALIA_LOGIN_SESSION_START onFailure:" + error);
                                if (callback != null) {
                                    callback.sendFailureMessage(error);
                                }
                            }
                        });
            }

            // If notifications cannot be enabled, the command is never written and the error is
            // forwarded after cleanup.
            @Override
            public void onFailure(Error error) {
                handler.removeMessages(1, listener);
                wearDevice.getBleManager().removeListener(listener);
                Logger.logInfo("groot-wear", "LoginPolicy.startRalvaliaLoginSession notify CHARACTER_MI_TOKEN onFailure:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * 发送加密后的密钥，校验设备回应，登录成功
     */
    public static void sendEncryptedToken(final WearDevice wearDevice, final byte[] originalToken,
                                           final byte[] encryptToken, final AsyncCallback<Void, Error> callback) {
        // Writes the encrypted token to the token characteristic and expects the device to answer
        // on that characteristic within 5 seconds.
        Logger.logInfo("groot-wear", "LoginPolicy.startRalvaliaSendEncrypt");
        // Same timeout pattern as startLoginSession, but a timeout reports code 27.
        final Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // Message 1 carries the listener as its object, and removing that listener closes
                // the attempt.
                if (msg.what == 1) {
                    removeMessages(1, msg.obj);
                    wearDevice.getBleManager().removeListener((BleManager.ManagerListener) msg.obj);
                    Logger.logError("groot-wear", "LoginPolicy.startSendEncrypt receive ack timeout");
                    if (callback != null) {
                        callback.sendFailureMessage(new Error(27, "receive ack timeout"));
                    }
                }
            }
        };
        // Listener that checks the device's answer to the encrypted token.
        final BleManager.ManagerListener listener = new BleManager.ManagerListener() {

            @Override
            public void onDisconnected(BleManager.ManagerDisconnectedCause value) {
                // Disconnect while waiting ends the attempt with code 2.
                handler.removeMessages(1, this);
                wearDevice.getBleManager().removeListener(this);
                Logger.logError("groot-wear", "LoginPolicy.startSendEncrypt onDisconnected");
                if (callback != null) {
                    callback.sendFailureMessage(new Error(2, "disconnected"));
                }
            }

            @Override
            public void onCharacterChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (characteristic.getService().getUuid().equals(BleSetting.SERVICE_RALVALIA) &&
                        characteristic.getUuid().equals(BleSetting.CHARACTER_MI_TOKEN)) {
                    // Only the first matching notification while the timeout is still pending is
                    // evaluated; the listener is removed right after.
                    if (handler.hasMessages(1, this)) {
                        handler.removeMessages(1, this);
                        wearDevice.getBleManager().removeListener(this);
                        // The reply is passed through BleCipher.encrypt together with the XOR-ed
                        // token. Only the original device can produce a value that maps to the
                        // expected constant.
                        byte[] received = BleCipher.encrypt(originalToken, value);
                        // Compared byte-for-byte against the 4 bytes ByteUtil.fromInt makes from a
                        // fixed constant. Any other result, including a different length, fails
                        // with -1.
                        if (ByteUtil.byteEquals(received, ByteUtil.fromInt(0x369a58CA))) {
                            Logger.logDebug("groot-wear", "startRalvaliaSendEncrypt success");
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                        } else {
                            // The log shows the computed bytes next to the expected constant so
                            // that a mismatch can be diagnosed.
                            Logger.logError("groot-wear", "LoginPolicy.startRalvaliaSendEncrypt onCharacterChanged wrong encrypt" +
                                    ", Received:" + ByteUtil.byteToString(received)
                                    + " RALVALIA_LOGIN_ACK:0x369A58CA");
                            if (callback != null) {
                                callback.sendFailureMessage(new Error(-1, "wrong encrypt"));
                            }
                        }
                    }
                }
            }
        };
        // The timeout message must exist before the listener is added, because the listener's
        // hasMessages check depends on it.
        handler.sendMessageDelayed(Message.obtain(handler, 1, listener), 5000);
        wearDevice.getBleManager().addListener(listener);
        // The request and the device's answer use the same characteristic; notifications on it
        // were enabled by startLoginSession.
        wearDevice.writeCharacter(BleSetting.SERVICE_RALVALIA, BleSetting.CHARACTER_MI_TOKEN,
                encryptToken, new AsyncCallback<WriteResult, Error>() {
                    // Intentionally empty: success is decided by the notification, not by the
                    // write completing.
                    @Override
                    public void onSuccess(WriteResult t) {

                    }

                    @Override
                    public void onFailure(Error error) {
                        // On write failure the pending timeout and listener are dropped before the
                        // error is forwarded.
                        handler.removeMessages(1, listener);
                        wearDevice.getBleManager().removeListener(listener);
                        Logger.logError("groot-wear", "LoginPolicy.startSendEncrypt writeCharacter CHARACTER_MI_TOKEN fail " + error);
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                });
    }

    /**
     * 同步运行状态
     */
    public static void syncRunState(final WearDevice wearDevice,
                                     final PBDevice.DeviceStatus deviceStatus,
                                     final ConnectManager.ConnectSource source,
                                     final AsyncCallback<Void, Error> callback) {
        // source is only used in this log line.
        Logger.logInfo("groot-wear", "LoginPolicy.startSyncRunState fwVer:" + deviceStatus.getFwVer() + " source:" + source.sourceName);
        // The firmware version is checked from the connect status. The Compat checks below use
        // wearDevice's own version.
        if (!FwVerUtil.isValid(deviceStatus.getFwVer())) {
            Logger.logError("groot-wear", "FwVer is invalid:" + deviceStatus.getFwVer());
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "FwVer is invalid"));
            }
            return;
        }

        // Firmware without run-state support skips the query and reports success, so login
        // continues.
        final boolean checkRunState = Compat.isSupported("device_run_state", wearDevice.getPid(), wearDevice.getFwVer());
        if (!checkRunState) {
            Logger.logInfo("groot-wear", "FwVer is too low, step out");
            //连接成功
            if (callback != null)
                callback.sendSuccessMessage(null);
            return;
        }
        // The device's main state decides whether an ongoing operation must be stopped before
        // normal use.
        BleApi.getDeviceRunState(wearDevice.getBleManager(), new AsyncCallback<PBDevice.DeviceRunState, Error>() {
            @Override
            public void onSuccess(PBDevice.DeviceRunState t) {
                Logger.logInfo("groot-wear", "LoginPolicy BleApi.getDeviceRunState runState:" + t.getMainState());
                // State 2 is marked in the code as OTA in progress, and the update is asked to
                // stop.
                if (t.getMainState() == 2) {
                    // OTA中
                    Logger.logInfo("groot-wear", "LoginPolicy startSyncRunState BleApi.startFirmwareUpdateStop");
                    BleApi.startFirmwareUpdateStop(wearDevice.getBleManager(), new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void t) {
                            Logger.logInfo("groot-wear", "LoginPolicy startSyncRunState BleApi.startFirmwareUpdateStop success");
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                        }

                        // A failed stop is logged but still reported as success, so the connection
                        // is not lost over it.
                        @Override
                        public void onFailure(Error error) {
                            // 失败也继续后续流程
                            Logger.logInfo("groot-wear", "LoginPolicy startSyncRunState BleApi.startFirmwareUpdateStop fail:" + error);
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                        }
                    });
                } else if (t.getMainState() == 5) {
                    //表盘资源修复
                    if (Compat.isSupported("device_repair", wearDevice.getPid(), wearDevice.getFwVer())) {
                        // Reached for state 5, marked as dial resource repair, on firmware where
                        // Compat reports device_repair support.
                        Logger.logInfo("groot-wear", "LoginPolicy startSyncRunState isResRepairing BleApi.startRepairResStop");
                        BleApi.startRepairResStop(wearDevice.getBleManager(), new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void t) {
                                Logger.logInfo("groot-wear", "LoginPolicy startSyncRunState BleApi.startRepairResStop success");
                                if (callback != null) {
                                    callback.sendSuccessMessage(null);
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                // As with the OTA stop, a failure here is downgraded to success.
                                Logger.logInfo("groot-wear", "LoginPolicy startSyncRunState BleApi.startRepairResStop fail:" + error);
                                if (callback != null) {
                                    callback.sendSuccessMessage(null);
                                }
                            }
                        });
                    } else {
                        // Older firmware cannot stop the repair, so the normal connect flow simply
                        // continues.
                        Logger.logInfo("groot-wear", "LoginPolicy startSyncRunState isResRepairing, but too low, step out");
                        if (callback != null) {
                            // 走一般连接流程继续处理
                            callback.sendSuccessMessage(null);
                        }
                    }
                } else {
                    // Every other state counts as normal and continues at once.
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                }
            }

            // Only a failure to read the run state fails this step; startLogin then disconnects.
            @Override
            public void onFailure(Error error) {
                Logger.logError("groot-wear", "LoginPolicy.startSyncRunState BleApi.getDeviceRunState fail:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Used only by startLoginSession's timeout. Its code is -1 like other generic errors, so
     * callers must check the type to recognize it.
     */
    public static class RalvaliaLoginReceiveTickTimeoutError extends Error {
        public RalvaliaLoginReceiveTickTimeoutError() {
            super(-1, "ralvalia login receive tick timeout");
        }
    }
}
