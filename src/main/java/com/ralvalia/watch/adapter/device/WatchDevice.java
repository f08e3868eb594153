/*
 * Drives one watch over BLE with the RBP protobuf protocol of PbDevice. startConnect opens the
 * link, turns on notifications for both RBP characteristics in turn and reads the watch's status.
 * login builds on it: an optional bind-state sync listener can adjust the status before
 * ConnectLoginCallback gets it. The protocol callback set in the constructor passes link events to
 * the connect listeners, and retryConnectIfLost schedules a new login 5 s after a lost link, gated
 * by the connecting, updating, retryConnect and userDisconnect flags. Commands go through request,
 * getProperty and setProperty, which send with PbApi and relay results to the caller's
 * AsyncBleCallback.
 */
package com.ralvalia.watch.adapter.device;

import app.bind.BindConnectTask;
import app.bind.WatchBindManager;
import app.bind.ConnectLoginCallback;
import app.bind.DataSyncTask;
import app.bind.WatchDataUploadManager;
import app.bind.WatchDevLogManager;
import app.bind.DeviceLogStartCallback;
import app.bind.LoginContext;
import app.bind.WatchOtaManager;
import app.bind.OtaStartTask;
import app.bind.StopOtaCallback;
import app.bind.UnbindCallback;
import app.crypto.EncryptionMode;
import app.protocol.request.SessionRequest;
import app.weather.WeatherProtoMapper;
import device.dispatch.DeviceRequestDispatcher;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.ralvalia.ble.common.device.DeviceConnectListener;
import com.ralvalia.ble.common.device.OnBindListener;
import com.ralvalia.ble.common.device.OnSleepAssistDataUploadListener;
import com.ralvalia.ble.common.device.OnUnbindListener;
import com.ralvalia.ble.common.model.entity.AppNotification;
import com.ralvalia.ble.common.model.entity.DeviceActivities;
import com.ralvalia.ble.common.model.entity.DeviceInfo;
import com.ralvalia.ble.common.model.entity.DeviceProperty;
import com.ralvalia.ble.common.model.entity.DeviceRunState;
import com.ralvalia.ble.common.model.entity.DoNotDisturbSetting;
import com.ralvalia.ble.common.model.entity.FirmwareUpdateInfo;
import com.ralvalia.ble.common.model.entity.HeartRateSetting;
import com.ralvalia.ble.common.model.entity.Height;
import com.ralvalia.ble.common.model.entity.MultiRemindSetting;
import com.ralvalia.ble.common.model.entity.RaiseToWakeSetting;
import com.ralvalia.ble.common.model.entity.SitRemindSetting;
import com.ralvalia.ble.common.model.entity.SleepResult;
import com.ralvalia.ble.common.model.entity.UserConfig;
import com.ralvalia.ble.common.model.entity.WearType;
import com.ralvalia.ble.common.model.entity.WeatherInfo;
import com.ralvalia.ble.common.model.entity.Weight;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BleHandler;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;
import com.ralvalia.ble.common.stack.BleSetting;
import com.ralvalia.watch.adapter.model.entity.BTProperty;
import com.ralvalia.watch.adapter.model.entity.Contact;
import com.ralvalia.watch.adapter.model.entity.DeviceCertInfo;
import com.ralvalia.watch.adapter.model.entity.DeviceSurfaceInfo;
import com.ralvalia.watch.adapter.model.entity.DrinkWaterRemindSetting;
import com.ralvalia.watch.adapter.model.entity.MusicInfo;
import com.ralvalia.watch.adapter.model.entity.SwitchSetting;
import com.ralvalia.watch.adapter.model.entity.Units;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.callback.AsyncProtocolConnectCallback;
import com.ralvalia.watch.protocol.device.PbDevice;
import com.ralvalia.watch.protocol.listener.OnBindStateSyncListener;
import com.ralvalia.watch.protocol.pb.PbApi;
import com.ralvalia.watch.protocol.pb.entity.PBContact;
import com.ralvalia.watch.protocol.pb.entity.PBDevApp;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;
import com.ralvalia.watch.protocol.pb.entity.PBEventTrigger;
import com.ralvalia.watch.protocol.pb.entity.PBHealth;
import com.ralvalia.watch.protocol.pb.entity.PBMusic;
import com.ralvalia.watch.protocol.pb.entity.PBNotification;
import com.ralvalia.watch.protocol.pb.entity.PBProperty;
import com.ralvalia.watch.protocol.pb.entity.PBRbp;
import com.ralvalia.watch.protocol.pb.entity.PBSport;
import com.ralvalia.watch.protocol.pb.entity.PBSurface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A watch as the app drives it: connecting and logging in with its bind token, binding and
 * unbinding, its settings (properties), lists, watch faces, data sync, firmware update and device
 * log, and the requests it makes of the phone (handed to the request listener). A dropped link is
 * logged in again unless retrying was turned off or the app itself disconnected.
 */
public class WatchDevice extends PbDevice {
    private static final String TAG = "ralvalia-wa-WatchDevice";
    /**
     * How long retryConnectIfLost waits before trying to log in again, in milliseconds.
     */
    private static final long RETRY_CONNECT_DELAY = 5000L;
    /**
     * enableNotify turns these on in array order, one after the other, and reads the device status
     * only after the last one succeeds. Adding an entry adds one more step to that chain.
     */
    private static final UUID[] RBP_CHARACTERISTICS = {
            BleSetting.CHARACTER_RALVALIA_OPEN, BleSetting.CHARACTER_RALVALIA_RC4};

    /**
     * model, uid and checkStatus are not transient, unlike the runtime fields below, so Java
     * serialization keeps them with the device object.
     */
    protected String model;
    protected String uid;
    /**
     * Set as a side effect of getDeviceInfo.
     */
    protected int checkStatus;

    /**
     * True from startConnect until the status read ends or any step fails. The delayed retry skips
     * while it is set. The flags are volatile because BLE callbacks write them and the UI-handler
     * runnable reads them.
     */
    private transient volatile boolean connecting;
    /**
     * True while a firmware update runs, from updateFirmware until setUpdating(false). It stops
     * the retry after a lost link.
     */
    private transient volatile boolean updating;
    /**
     * Turned off with setRetryConnect to stop automatic re-login after a lost link.
     */
    private transient volatile boolean retryConnect = true;
    /**
     * Set by disconnect and cleared by startConnect. It tells a drop the app asked for apart from
     * a lost link.
     */
    private transient volatile boolean userDisconnect;
    /**
     * Defaults to 12 until getDeviceInfo reports a value.
     */
    private transient int otaConnInterval = 12;
    /**
     * Kept by setSleepAssistant and sent again after every login.
     */
    private transient boolean sleepAssistEnable;
    private transient boolean sleepAssistUpload;
    /**
     * Starts empty and is replaced by setUserConfig.
     */
    private transient UserConfig userConfig = new UserConfig();

    /**
     * Created eagerly because retryConnectIfLost asks it whether a bind runs. The other managers
     * are created on first use.
     */
    private transient final WatchBindManager bindManager = new WatchBindManager();
    private transient WatchDataUploadManager dataUploadManager;
    private transient WatchDevLogManager devLogManager;
    private transient WatchOtaManager otaManager;

    /**
     * A copy-on-write list, so the loops below iterate over a snapshot and a listener can add or
     * remove listeners during a callback without a ConcurrentModificationException.
     */
    private transient final List<DeviceConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private transient IWatchDeviceRequestListener deviceRequestListener;
    private transient OnBindStateSyncListener onBindStateSyncListener;
    private transient OnSleepAssistDataUploadListener sleepAssistDataUploadListener;

    /**
     * Turns a parsed protobuf reply into the app's type. It runs inside the result converter,
     * where a reply that doesn't fit is thrown as IllegalArgumentException.
     */
    private interface Mapper<V, R> {
        R map(V value);
    }

    /**
     * Registers the single protocol callback through which all link events and incoming watch
     * requests of this device arrive.
     */
    public WatchDevice() {
        setProtocolCallback(new AsyncProtocolConnectCallback<PBRbp.RbpMsg, BleError>() {
            @Override
            public void onConnected() {
                // Listeners are told in the order they were added.
                for (DeviceConnectListener listener : connectListeners) {
                    listener.onLoginSuccess();
                }
                // The sleep assistant setting is sent on each login, so the watch gets it again
                // after every reconnect.
                if (sleepAssistEnable) {
                    sendSleepAssistant();
                }
            }

            @Override
            public void onConnecting() {
                for (DeviceConnectListener listener : connectListeners) {
                    listener.onConnecting();
                }
            }

            @Override
            public void onDisconnected(BleError error) {
                for (DeviceConnectListener listener : connectListeners) {
                    listener.onDisconnected(error);
                }
                // A drop and a failed connect both go through the same retry check.
                retryConnectIfLost();
            }

            @Override
            public void onFailure(BleError error) {
                for (DeviceConnectListener listener : connectListeners) {
                    listener.onFailure(error);
                }
                retryConnectIfLost();
            }

            @Override
            public void receivePbRequest(PBRbp.RbpMsg request, EncryptionMode mode) {
                // Each request from the watch gets its own dispatcher, which runs at once on the
                // calling thread.
                new DeviceRequestDispatcher(WatchDevice.this, request, mode).run();
            }

            // Raw byte requests outside RBP are ignored.
            @Override
            public void receiveBytesRequest(UUID serviceId, UUID characterId, byte[] value) {
            }
        });
    }

    /**
     * Returns without scheduling anything when the app itself disconnected, retrying is off, a
     * firmware update or a bind is running, or there is no token to log in with. For example,
     * after disconnect() sets userDisconnect, the following onDisconnected schedules nothing.
     */
    private void retryConnectIfLost() {
        if (userDisconnect || !retryConnect || updating || bindManager.isBinding() || TextUtils.isEmpty(token)) {
            return;
        }
        BleLogger.i(TAG, "link lost, login again in " + RETRY_CONNECT_DELAY + "ms");
        BleHandler.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again after the delay, because within those 5 s the app may have
                // disconnected, turned retrying off, or another login may have started or
                // finished.
                if (!userDisconnect && retryConnect && !isLogin() && !connecting) {
                    // No caller waits for this login; the result reaches the connect listeners
                    // only.
                    login(null);
                }
            }
        }, RETRY_CONNECT_DELAY);
    }

    // ------------------------------------------------------------------ connection

    /**
     * Connects, turns on the RBP notifications and reads the watch's status (its bind state, did
     * and pb size) on the open channel.
     */
    public void startConnect(final AsyncProtocolCallback<PBDevice.DeviceStatus, BleError> callback) {
        // Set before connecting, so a retry that fires meanwhile doesn't start a second
        // connection.
        connecting = true;
        // Cleared so that later drops of this connection are retried again.
        userDisconnect = false;
        connect(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                // Starts the notification chain at the first characteristic.
                enableNotify(0, callback);
            }

            @Override
            public void onFailure(BleError error) {
                // Every failure path resets connecting, so the retry and isConnecting see the
                // device as idle again.
                connecting = false;
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Recursive chain over RBP_CHARACTERISTICS. With two entries it runs as index 0, then 1, then
     * 2; at 2 the index is not below the length, so the status is read instead of another
     * setNotify. A failure at any step ends the chain and reaches callback.
     */
    private void enableNotify(final int index, final AsyncProtocolCallback<PBDevice.DeviceStatus, BleError> callback) {
        if (index >= RBP_CHARACTERISTICS.length) {
            PbApi.getDeviceStatus(this, new AsyncProtocolCallback<PBDevice.DeviceStatus, BleError>() {
                @Override
                public void onSuccess(PBDevice.DeviceStatus status) {
                    connecting = false;
                    // did, the maximum pb payload and, when present, the firmware version are
                    // stored before the callback runs, so the caller already sees them.
                    setDid(status.getDid());
                    setPbPayload(status.getPbMax());
                    if (status.hasFwVer()) {
                        setVersion(status.getFwVer());
                    }
                    if (callback != null) {
                        callback.sendSuccessMessage(status);
                    }
                }

                @Override
                public void onFailure(BleError error) {
                    connecting = false;
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
            // Without this return the code would go on to setNotify with an index past the array.
            return;
        }
        setNotify(BleSetting.SERVICE_RALVALIA, RBP_CHARACTERISTICS[index], new AsyncBleCallback<DescriptorWriteResult, BleError>() {
            @Override
            public void onSuccess(DescriptorWriteResult result) {
                enableNotify(index + 1, callback);
            }

            @Override
            public void onFailure(BleError error) {
                connecting = false;
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Connects and logs in with the bind token (after the bind state sync, when a listener is
     * set); the connect listeners hear onLoginSuccess once the watch is ready.
     */
    public void login(final AsyncBleCallback<Void, BleError> callback) {
        // Already logged in: the call succeeds at once, with no new connection.
        if (isLogin()) {
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }
        startConnect(new AsyncProtocolCallback<PBDevice.DeviceStatus, BleError>() {
            @Override
            public void onSuccess(final PBDevice.DeviceStatus status) {
                // Each attempt gets its own ConnectLoginCallback with a fresh LoginContext, which
                // takes the connect status and carries the login on to the caller's callback.
                final ConnectLoginCallback loginCallback = new ConnectLoginCallback(new LoginContext(), WatchDevice.this, callback);
                // Read once into a local, so a listener swapped during the flow doesn't change
                // which one is used.
                OnBindStateSyncListener syncListener = onBindStateSyncListener;
                if (syncListener == null) {
                    loginCallback.sendSuccessMessage(status);
                    return;
                }
                syncListener.onSync(status, new AsyncBleCallback<PBDevice.DeviceStatus, BleError>() {
                    @Override
                    public void onSuccess(PBDevice.DeviceStatus synced) {
                        // A null synced status from the sync listener means the original status is
                        // kept.
                        loginCallback.sendSuccessMessage(synced != null ? synced : status);
                    }

                    @Override
                    public void onFailure(BleError error) {
                        loginCallback.sendFailureMessage(error);
                    }
                });
            }

            @Override
            public void onFailure(BleError error) {
                // A connect failure also goes through a ConnectLoginCallback, so the caller gets
                // every outcome the same way.
                new ConnectLoginCallback(new LoginContext(), WatchDevice.this, callback).sendFailureMessage(error);
            }
        });
    }

    public void logout(BleError error, AsyncBleCallback<Void, BleError> callback) {
        // Marks the device logged out before the link goes down. Without an error, the reason is
        // code 1 "logout".
        setLogin(false);
        disconnect(error != null ? error : new BleError(1, "logout"), callback);
    }

    /**
     * Drops the link; requests in flight fail with error and the connect listeners hear
     * onDisconnected(error). No login again follows.
     */
    public void disconnect(BleError error, final AsyncBleCallback<Void, BleError> callback) {
        // Without an error, the reason is code 1 "disconnect".
        final BleError reason = error != null ? error : new BleError(1, "disconnect");
        // Set before the link goes down, so the onDisconnected that follows sees it and schedules
        // no re-login.
        userDisconnect = true;
        connecting = false;
        setLogin(false);
        disconnectBle(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                // finish runs whether or not the BLE disconnect succeeded, so requests in flight
                // always fail and listeners are always told.
                finish();
            }

            @Override
            public void onFailure(BleError e) {
                finish();
            }

            private void finish() {
                // Ends the requests still waiting on the link with reason.
                getPbClient().onDisconnect(reason);
                if (getProtocolCallback() != null) {
                    // This reaches the onDisconnected of the constructor's callback, so the
                    // connect listeners hear it while userDisconnect keeps the retry off.
                    getProtocolCallback().sendDisconnectedMessage(reason);
                }
                if (callback != null) {
                    // The caller's callback always gets success, even when the BLE disconnect
                    // itself failed.
                    callback.sendSuccessMessage(null);
                }
            }
        });
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setRetryConnect(boolean retryConnect) {
        this.retryConnect = retryConnect;
    }

    public void addDeviceConnectListener(DeviceConnectListener listener) {
        // Null and duplicate listeners are ignored, so each one is told once per event.
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeDeviceConnectListener(DeviceConnectListener listener) {
        connectListeners.remove(listener);
    }

    /**
     * Removes every connect listener at once.
     */
    public void removeDeviceConnectListener() {
        connectListeners.clear();
    }

    // ------------------------------------------------------------------ bind

    public void bind(OnBindListener listener) {
        // The cancel flag is reset under bindManager.cancelLock, so a new bind doesn't start still
        // marked as canceled from an earlier cancelBind.
        synchronized (bindManager.cancelLock) {
            bindManager.canceled = false;
        }
        bindManager.listener = listener;
        // While binding, a lost link is not retried.
        bindManager.setBinding(true);
        bindManager.setState(WatchBindManager.BindState.CONNECT, null);
        // The first bind step runs at once on the caller's thread.
        new BindConnectTask(bindManager, this).run();
    }

    public void cancelBind(AsyncBleCallback<Void, BleError> callback) {
        // Stops the bind with error 55 and reports to callback.
        bindManager.stopBind(this, new BleError(55, "user cancel bind"), callback);
    }

    /**
     * The server unbinds first (through the listener), then the watch is told and the link
     * dropped with error 46.
     */
    public void unbind(OnUnbindListener listener) {
        // Nothing is sent to the watch until the listener answers through the UnbindCallback.
        listener.onServerUnbind(new UnbindCallback(bindManager, this, listener));
    }

    public void bindByToken(String token, AsyncBleCallback<Void, BleError> callback) {
        // A null token is sent as an empty string, and the uid is added only when one is set.
        PBDevice.BindByToken.Builder param = PBDevice.BindByToken.newBuilder().setToken(token == null ? "" : token);
        if (uid != null) {
            param.setRalvaliaUid(uid);
        }
        request(PBRbp.CMD.DEV_BIND_BY_TOKEN, param.build(), callback);
    }

    public void getUnbindToken(AsyncBleCallback<String, BleError> callback) {
        request(PBRbp.CMD.DEV_GET_UNBIND_TOKEN, null, PBDevice.UnbindToken.parser(),
                new Mapper<PBDevice.UnbindToken, String>() {
                    @Override
                    public String map(PBDevice.UnbindToken value) {
                        return value.getToken();
                    }
                }, callback);
    }

    public WatchBindManager getBindManager() {
        return bindManager;
    }

    // ------------------------------------------------------------------ requests

    private static <T> AsyncProtocolCallback<T, BleError> relay(final AsyncBleCallback<T, BleError> callback) {
        return new AsyncProtocolCallback<T, BleError>() {
            @Override
            public void onSuccess(T result) {
                if (callback != null) {
                    callback.sendSuccessMessage(result);
                }
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (callback != null) {
                    callback.sendProgressMessage(progress);
                }
            }

            @Override
            public void onUpdate(Bundle data) {
                if (callback != null) {
                    callback.sendUpdateMessage(data);
                }
            }
        };
    }

    /**
     * For commands without a reply body: no result converter is given.
     */
    private void request(PBRbp.CMD cmd, MessageLite param, AsyncBleCallback<Void, BleError> callback) {
        PbApi.send(this, cmd, param, null, relay(callback));
    }

    /**
     * The reply bytes are parsed with parser and then turned into the result by mapper, inside the
     * converter. A parse error is thrown as IllegalArgumentException.
     */
    private <V, R> void request(PBRbp.CMD cmd, MessageLite param, final Parser<V> parser, final Mapper<V, R> mapper,
                                final AsyncBleCallback<R, BleError> callback) {
        PbApi.send(this, cmd, param, new SessionRequest.ResultConverter<R>() {
            @Override
            public R convert(ByteString data) {
                try {
                    return mapper.map(parser.parseFrom(data));
                } catch (InvalidProtocolBufferException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }, relay(callback));
    }

    /**
     * Reads one property with PROP_GET and maps the first value of the result. A result with no
     * value throws an error that names the id.
     */
    private <V, R> void getProperty(final PBProperty.PROP_ID id, final Parser<V> parser, final Mapper<V, R> mapper,
                                    final AsyncBleCallback<R, BleError> callback) {
        PBProperty.PropGetParam param = PBProperty.PropGetParam.newBuilder().addPropId(id).build();
        request(PBRbp.CMD.PROP_GET, param, PBProperty.PropGetResult.parser(), new Mapper<PBProperty.PropGetResult, R>() {
            @Override
            public R map(PBProperty.PropGetResult result) {
                if (result.getPropValCount() < 1) {
                    throw new IllegalArgumentException("no value of " + id);
                }
                try {
                    return mapper.map(parser.parseFrom(result.getPropVal(0)));
                } catch (InvalidProtocolBufferException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }, callback);
    }

    private void setProperty(PBProperty.PROP_ID id, MessageLite value, AsyncBleCallback<Void, BleError> callback) {
        PbApi.setProperty(this, id, value, relay(callback));
    }

    public void getDeviceProperties(PBProperty.PropGetParam param, AsyncBleCallback<PBProperty.PropGetResult, BleError> callback) {
        PbApi.getProperties(this, param, relay(callback));
    }

    public void syncTime(boolean force, AsyncBleCallback<Void, BleError> callback) {
        PbApi.syncTime(this, force, relay(callback));
    }

    public void getDeviceInfo(AsyncBleCallback<DeviceInfo, BleError> callback) {
        request(PBRbp.CMD.DEV_GET_DEV_INFO, null, PBDevice.DeviceInfo.parser(), new Mapper<PBDevice.DeviceInfo, DeviceInfo>() {
            @Override
            public DeviceInfo map(PBDevice.DeviceInfo value) {
                // As a side effect, checkStatus and, when reported, otaConnInterval are stored on
                // the device.
                checkStatus = value.getCheckStatus();
                if (value.hasOtaConnInterval()) {
                    otaConnInterval = value.getOtaConnInterval();
                }
                DeviceInfo info = new DeviceInfo();
                info.setDid(value.getDid());
                info.setModel(value.getModel());
                info.setVersion(value.getFwVer());
                info.setMac(value.getMac());
                info.setUid(value.getUid());
                return info;
            }
        }, callback);
    }

    public void getDeviceRunState(AsyncBleCallback<DeviceRunState, BleError> callback) {
        request(PBRbp.CMD.DEV_GET_DEV_RUN_STATE, null, PBDevice.DeviceRunState.parser(),
                new Mapper<PBDevice.DeviceRunState, DeviceRunState>() {
                    @Override
                    public DeviceRunState map(PBDevice.DeviceRunState value) {
                        DeviceRunState state = new DeviceRunState();
                        state.setMainState(value.getMainState());
                        state.setSportId(value.getSportId());
                        state.setTrack(value.getTrack());
                        return state;
                    }
                }, callback);
    }

    public void getDeviceProperty(AsyncBleCallback<DeviceProperty, BleError> callback) {
        getProperty(PBProperty.PROP_ID.DEVICE_REMAINING_POWER, PBProperty.DeviceRemainingPowerPropVal.parser(),
                new Mapper<PBProperty.DeviceRemainingPowerPropVal, DeviceProperty>() {
                    @Override
                    public DeviceProperty map(PBProperty.DeviceRemainingPowerPropVal value) {
                        DeviceProperty property = new DeviceProperty();
                        property.setPower(value.getPower());
                        property.setLastTime(value.getLastChargeTime());
                        return property;
                    }
                }, callback);
    }

    public void getDeviceActivities(AsyncBleCallback<DeviceActivities, BleError> callback) {
        request(PBRbp.CMD.DEV_GET_ACTIVITIES, null, PBHealth.Activities.parser(),
                new Mapper<PBHealth.Activities, DeviceActivities>() {
                    @Override
                    public DeviceActivities map(PBHealth.Activities value) {
                        DeviceActivities activities = new DeviceActivities();
                        activities.setStep(value.getStep());
                        activities.setCalories(value.getCalories());
                        activities.setDistance(value.getDistance());
                        DeviceActivities.HeartRate heartRate = new DeviceActivities.HeartRate();
                        // An unset protobuf message field reads as its default instance, so
                        // without a last heart rate or oxygen reading these fields are zero rather
                        // than null.
                        heartRate.setRate(value.getLastHeartRate().getValue());
                        heartRate.setTime(value.getLastHeartRate().getTime());
                        heartRate.setMax(value.getLastHeartRate().getMax());
                        heartRate.setMin(value.getLastHeartRate().getMin());
                        activities.setLastHeartRate(heartRate);
                        DeviceActivities.BloodOxygen bloodOxygen = new DeviceActivities.BloodOxygen();
                        bloodOxygen.setValue(value.getLastBloodOxygen().getValue());
                        bloodOxygen.setTime(value.getLastBloodOxygen().getTime());
                        bloodOxygen.setMax(value.getLastBloodOxygen().getMax());
                        bloodOxygen.setMin(value.getLastBloodOxygen().getMin());
                        activities.setLastBloodOxygen(bloodOxygen);
                        // The power is only attached when the watch sent it; otherwise the
                        // activities carry no DeviceProperty.
                        if (value.hasPower()) {
                            DeviceProperty property = new DeviceProperty();
                            property.setPower(value.getPower());
                            property.setLastTime(value.getLastChargeTime());
                            activities.setDeviceProperty(property);
                        }
                        return activities;
                    }
                }, callback);
    }

    /**
     * Last night's sleep: the stages' durations summed from the watch's items (1 light, 2 deep,
     * 3 eye movement, 4 awake); the total counts the sleeping stages only.
     */
    public void getSleepChart(AsyncBleCallback<SleepResult, BleError> callback) {
        request(PBRbp.CMD.DEV_GET_SLEEP_CHART, null, PBHealth.SleepChart.parser(),
                new Mapper<PBHealth.SleepChart, SleepResult>() {
                    @Override
                    public SleepResult map(PBHealth.SleepChart value) {
                        SleepResult result = new SleepResult();
                        result.setStartTime(value.getStartTime());
                        result.setEndTime(value.getEndTime());
                        // Durations sum per state. Example: items light 0 to 3600, deep 3600 to
                        // 5400, awake 5400 to 6000 give light 3600, deep 1800, wake 600 and a
                        // total of 5400. Any state other than 1 to 3 counts as awake.
                        long light = 0, deep = 0, eye = 0, wake = 0;
                        for (PBHealth.SleepChart.SleepItem item : value.getItemsList()) {
                            SleepResult.SleepItem sleepItem = new SleepResult.SleepItem();
                            long duration = item.getEnd() - item.getStart();
                            sleepItem.setState(item.getState());
                            sleepItem.setStart(item.getStart());
                            sleepItem.setEnd(item.getEnd());
                            sleepItem.setDuration(duration);
                            result.getSleepItems().add(sleepItem);
                            switch (item.getState()) {
                                case 1:
                                    light += duration;
                                    break;
                                case 2:
                                    deep += duration;
                                    break;
                                case 3:
                                    eye += duration;
                                    break;
                                default:
                                    wake += duration;
                                    break;
                            }
                        }
                        result.setLightDuration(light);
                        result.setDeepDuration(deep);
                        result.setEyeDuration(eye);
                        result.setWakeDuration(wake);
                        result.setTotalDuration(light + deep + eye);
                        return result;
                    }
                }, callback);
    }

    public void findDevice(boolean enable, AsyncBleCallback<Void, BleError> callback) {
        request(PBRbp.CMD.DEV_FIND_DEVICE, PBDevice.FindDevice.newBuilder().setEnable(enable).build(), callback);
    }

    public void rebootDevice(AsyncBleCallback<Void, BleError> callback) {
        request(PBRbp.CMD.DEV_RESTART_DEVICE, null, callback);
    }

    public void setAppForeground(boolean foreground, AsyncBleCallback<Void, BleError> callback) {
        request(PBRbp.CMD.DEV_APP_FOREGROUND, PBDevice.AppForeground.newBuilder().setForeground(foreground).build(), callback);
    }

    public void sendEvent(PBEventTrigger.Event event, AsyncBleCallback<Void, BleError> callback) {
        request(PBRbp.CMD.DEV_EVENT_TRIGGER, event, callback);
    }

    /**
     * Keeps the sleep assistant setting and sends it whenever the watch is (or gets) logged in.
     */
    public void setSleepAssistant(boolean enable, boolean upload) {
        // Stored even when not logged in; onConnected sends it at the next login.
        sleepAssistEnable = enable;
        sleepAssistUpload = upload;
        if (isLogin()) {
            sendSleepAssistant();
        }
    }

    private void sendSleepAssistant() {
        // Sent without a callback, so its result is not reported.
        request(PBRbp.CMD.DEV_SLEEP_ASSIST_SET, PBDevice.SleepAssist.newBuilder()
                .setEnable(sleepAssistEnable).setUpload(sleepAssistUpload).build(), null);
    }

    public void setSleepAssistDataUploadListener(OnSleepAssistDataUploadListener listener) {
        this.sleepAssistDataUploadListener = listener;
    }

    public void getBTProperty(AsyncBleCallback<BTProperty, BleError> callback) {
        request(PBRbp.CMD.DEV_GET_BT_PROPERTY, null, PBDevice.BTProperty.parser(),
                new Mapper<PBDevice.BTProperty, BTProperty>() {
                    @Override
                    public BTProperty map(PBDevice.BTProperty value) {
                        BTProperty property = new BTProperty();
                        property.setName(value.getName());
                        property.setMac(value.getMac());
                        return property;
                    }
                }, callback);
    }

    // ------------------------------------------------------------------ lists

    public void getContactList(AsyncBleCallback<List<Contact>, BleError> callback) {
        request(PBRbp.CMD.DEV_CONTACT_GET_LIST, null, PBContact.ContactList.parser(),
                new Mapper<PBContact.ContactList, List<Contact>>() {
                    @Override
                    public List<Contact> map(PBContact.ContactList value) {
                        List<Contact> contacts = new ArrayList<>();
                        for (PBContact.Contact contact : value.getContactsList()) {
                            // Contact takes the number first, then the name.
                            contacts.add(new Contact(contact.getNumber(), contact.getName()));
                        }
                        return contacts;
                    }
                }, callback);
    }

    public void setContactList(List<Contact> contacts, AsyncBleCallback<Void, BleError> callback) {
        PBContact.ContactList.Builder list = PBContact.ContactList.newBuilder();
        // Protobuf setters reject null, so missing names and numbers are sent as empty strings.
        for (Contact contact : contacts) {
            list.addContacts(PBContact.Contact.newBuilder()
                    .setName(contact.getName() == null ? "" : contact.getName())
                    .setNumber(contact.getNumber() == null ? "" : contact.getNumber()));
        }
        request(PBRbp.CMD.DEV_CONTACT_SET_LIST, list.build(), callback);
    }

    private static final Mapper<PBDevApp.AppList, List<Integer>> APP_IDS = new Mapper<PBDevApp.AppList, List<Integer>>() {
        @Override
        public List<Integer> map(PBDevApp.AppList value) {
            // Copied into an ArrayList, because protobuf's repeated-field getters return
            // unmodifiable lists.
            return new ArrayList<>(value.getIdsList());
        }
    };

    public void getDeviceAppList(AsyncBleCallback<List<Integer>, BleError> callback) {
        request(PBRbp.CMD.DEV_APP_GET_LIST, null, PBDevApp.AppList.parser(), APP_IDS, callback);
    }

    public void setDeviceAppList(List<Integer> ids, AsyncBleCallback<Void, BleError> callback) {
        request(PBRbp.CMD.DEV_APP_SET_LIST, PBDevApp.AppList.newBuilder().addAllIds(ids).build(), callback);
    }

    public void setAppListInvisible(List<Integer> ids, AsyncBleCallback<Void, BleError> callback) {
        request(PBRbp.CMD.DEV_APP_SET_INVISIBLE, PBDevApp.AppList.newBuilder().addAllIds(ids).build(), callback);
    }

    public void setDeviceCertInfo(List<DeviceCertInfo> infos, AsyncBleCallback<Void, BleError> callback) {
        PBDevApp.CertInfoList.Builder list = PBDevApp.CertInfoList.newBuilder();
        for (DeviceCertInfo info : infos) {
            list.addInfos(PBDevApp.CertInfo.newBuilder().setKey(info.getKey())
                    .setValue(info.getValue() == null ? "" : info.getValue()));
        }
        request(PBRbp.CMD.DEV_CERT_SET_INFO, list.build(), callback);
    }

    public void getSportList(AsyncBleCallback<List<Integer>, BleError> callback) {
        request(PBRbp.CMD.DEV_SPORT_GET_LIST, null, PBSport.SportList.parser(),
                new Mapper<PBSport.SportList, List<Integer>>() {
                    @Override
                    public List<Integer> map(PBSport.SportList value) {
                        return new ArrayList<>(value.getTypesList());
                    }
                }, callback);
    }

    public void setSportList(List<Integer> types, AsyncBleCallback<Void, BleError> callback) {
        request(PBRbp.CMD.DEV_SPORT_SET_LIST, PBSport.SportList.newBuilder().addAllTypes(types).build(), callback);
    }

    /**
     * Today's minutes of exercise: first light, second intense.
     */
    public void getSportDuration(AsyncBleCallback<Pair<Integer, Integer>, BleError> callback) {
        request(PBRbp.CMD.DEV_SPORT_GET_DURATION, null, PBSport.SportDuration.parser(),
                new Mapper<PBSport.SportDuration, Pair<Integer, Integer>>() {
                    @Override
                    public Pair<Integer, Integer> map(PBSport.SportDuration value) {
                        return new Pair<>(value.getFirst(), value.getSecond());
                    }
                }, callback);
    }

    // ------------------------------------------------------------------ watch faces

    public void getSurfaceList(AsyncBleCallback<DeviceSurfaceInfo, BleError> callback) {
        request(PBRbp.CMD.DEV_SURFACE_GET_LIST, null, PBSurface.SurfaceList.parser(),
                new Mapper<PBSurface.SurfaceList, DeviceSurfaceInfo>() {
                    @Override
                    public DeviceSurfaceInfo map(PBSurface.SurfaceList value) {
                        DeviceSurfaceInfo info = new DeviceSurfaceInfo();
                        for (PBSurface.Surface surface : value.getSurfacesList()) {
                            DeviceSurfaceInfo.Surface item = new DeviceSurfaceInfo.Surface();
                            item.setId(surface.getId());
                            item.setRyId(surface.getRyId());
                            item.setSelected(surface.getSelected());
                            item.setVersion(surface.getVersion());
                            // Any surface type other than DYNAMIC maps to STATIC, both here and in
                            // toPb.
                            item.setSurfaceType(surface.getSurfaceType() == PBSurface.Surface.SurfaceType.DYNAMIC
                                    ? DeviceSurfaceInfo.Surface.SurfaceType.DYNAMIC : DeviceSurfaceInfo.Surface.SurfaceType.STATIC);
                            info.getSurfaceList().add(item);
                        }
                        info.setDynamicSupportCount(value.getDynamicSupportCount());
                        info.setDynamicInstalledCount(value.getDynamicInstalledCount());
                        info.setStaticSupportCount(value.getStaticSupportCount());
                        info.setStaticInstalledCount(value.getStaticInstalledCount());
                        return info;
                    }
                }, callback);
    }

    private static PBSurface.Surface toPb(DeviceSurfaceInfo.Surface surface) {
        return PBSurface.Surface.newBuilder()
                .setId(surface.getId())
                .setRyId(surface.getRyId())
                .setSelected(surface.isSelected())
                .setVersion(surface.getVersion())
                .setSurfaceType(surface.getSurfaceType() == DeviceSurfaceInfo.Surface.SurfaceType.DYNAMIC
                        ? PBSurface.Surface.SurfaceType.DYNAMIC : PBSurface.Surface.SurfaceType.STATIC)
                .build();
    }

    /**
     * The order of the watch faces on the watch and the selected one.
     */
    public void setSurfaceList(List<DeviceSurfaceInfo.Surface> surfaces, AsyncBleCallback<Void, BleError> callback) {
        PBSurface.SurfaceList.Builder list = PBSurface.SurfaceList.newBuilder();
        for (DeviceSurfaceInfo.Surface surface : surfaces) {
            list.addSurfaces(toPb(surface));
        }
        request(PBRbp.CMD.DEV_SURFACE_SET_LIST, list.build(), callback);
    }

    /**
     * Installs a watch face: announces it with its resource (a tar), then sends the resource;
     * progress is that of the resource's transfer.
     */
    public void installSurface(final DeviceSurfaceInfo.Surface surface, final AsyncBleCallback<Void, BleError> callback) {
        // Only the first resource is installed. Without one, or without its bytes, the call fails
        // at once with code -1 and nothing is sent.
        if (surface.getResources().isEmpty() || surface.getResources().get(0).getBytes() == null) {
            if (callback != null) {
                callback.sendFailureMessage(new BleError(-1, "surface has no resource"));
            }
            return;
        }
        final DeviceSurfaceInfo.Surface.Resource resource = surface.getResources().get(0);
        PBSurface.SurfaceAddStartParam param = PBSurface.SurfaceAddStartParam.newBuilder()
                .setSurface(toPb(surface))
                .setResourceName(resource.getName())
                .setLength(resource.getBytes().length)
                .build();
        // Two steps: ADD_START announces the surface, the resource name and its byte length, and
        // only after it succeeds are the bytes sent as ADD_DATA. Progress is relayed for the data
        // step only.
        PbApi.send(this, PBRbp.CMD.DEV_SURFACE_ADD_START, param, null, new AsyncProtocolCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                getPbClient().sendPbRequest(WatchDevice.this, PBRbp.CMD.DEV_SURFACE_ADD_DATA, resource.getBytes(),
                        PbApi.channel(WatchDevice.this), null, relay(callback));
            }

            @Override
            public void onFailure(BleError error) {
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    public void deleteSurface(int id, AsyncBleCallback<Void, BleError> callback) {
        request(PBRbp.CMD.DEV_SURFACE_DELETE, PBSurface.SurfaceDeleteParam.newBuilder().setId(id).build(), callback);
    }

    // ------------------------------------------------------------------ settings

    public void setDeviceLanguage(PBProperty.LanguageParamPropVal.LANG_TYPE language, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.DEVICE_SETTING_LANGUAGE,
                PBProperty.LanguageParamPropVal.newBuilder().setType(language).build(), callback);
    }

    public void getDeviceDoNotDisturb(AsyncBleCallback<DoNotDisturbSetting, BleError> callback) {
        getProperty(PBProperty.PROP_ID.DEVICE_SETTING_DO_NOT_DISTURB, PBProperty.DoNotDisturbPropVal.parser(),
                new Mapper<PBProperty.DoNotDisturbPropVal, DoNotDisturbSetting>() {
                    @Override
                    public DoNotDisturbSetting map(PBProperty.DoNotDisturbPropVal value) {
                        DoNotDisturbSetting setting = new DoNotDisturbSetting();
                        // Enums are mapped by constant name, so both sides must use the same
                        // names; a name missing on the target side makes valueOf throw
                        // IllegalArgumentException.
                        setting.setMode(DoNotDisturbSetting.DndMode.valueOf(value.getMode().name()));
                        for (PBProperty.DoNotDisturbPropVal.DndDuration d : value.getDurationsList()) {
                            DoNotDisturbSetting.DndDuration duration = new DoNotDisturbSetting.DndDuration();
                            duration.setStartTimeHour(d.getStartTimeHour());
                            duration.setStartTimeMinute(d.getStartTimeMinute());
                            duration.setEndTimeHour(d.getEndTimeHour());
                            duration.setEndTimeMinute(d.getEndTimeMinute());
                            duration.setTag(d.getTag());
                            setting.getDurations().add(duration);
                        }
                        setting.setRaiseToWake(value.getRaiseToWake());
                        setting.setHomeVibrate(value.getHomeVibrate());
                        setting.setLunchModeEnable(value.getLunchModeEnable());
                        return setting;
                    }
                }, callback);
    }

    public void setDeviceDoNotDisturb(DoNotDisturbSetting setting, AsyncBleCallback<Void, BleError> callback) {
        PBProperty.DoNotDisturbPropVal.Builder value = PBProperty.DoNotDisturbPropVal.newBuilder()
                .setMode(PBProperty.DoNotDisturbPropVal.DndMode.valueOf(setting.getMode().name()))
                .setRaiseToWake(setting.getRaiseToWake())
                .setHomeVibrate(setting.getHomeVibrate())
                .setLunchModeEnable(setting.getLunchModeEnable());
        for (DoNotDisturbSetting.DndDuration d : setting.getDurations()) {
            value.addDurations(PBProperty.DoNotDisturbPropVal.DndDuration.newBuilder()
                    .setStartTimeHour(d.getStartTimeHour())
                    .setStartTimeMinute(d.getStartTimeMinute())
                    .setEndTimeHour(d.getEndTimeHour())
                    .setEndTimeMinute(d.getEndTimeMinute())
                    .setTag(d.getTag() == null ? "" : d.getTag()));
        }
        setProperty(PBProperty.PROP_ID.DEVICE_SETTING_DO_NOT_DISTURB, value.build(), callback);
    }

    public void getDeviceRaiseToWake(AsyncBleCallback<RaiseToWakeSetting, BleError> callback) {
        getProperty(PBProperty.PROP_ID.DEVICE_SETTING_RAISE_TO_WAKE, PBProperty.PeriodPropVal.parser(),
                new Mapper<PBProperty.PeriodPropVal, RaiseToWakeSetting>() {
                    @Override
                    public RaiseToWakeSetting map(PBProperty.PeriodPropVal value) {
                        RaiseToWakeSetting setting = new RaiseToWakeSetting();
                        setting.setEnable(value.getEnable());
                        setting.setStartTimeHour(value.getStartTimeHour());
                        setting.setStartTimeMinute(value.getStartTimeMinute());
                        setting.setEndTimeHour(value.getEndTimeHour());
                        setting.setEndTimeMinute(value.getEndTimeMinute());
                        return setting;
                    }
                }, callback);
    }

    public void setDeviceRaiseToWake(RaiseToWakeSetting setting, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.DEVICE_SETTING_RAISE_TO_WAKE, PBProperty.PeriodPropVal.newBuilder()
                .setEnable(setting.isEnable())
                .setStartTimeHour(setting.getStartTimeHour())
                .setStartTimeMinute(setting.getStartTimeMinute())
                .setEndTimeHour(setting.getEndTimeHour())
                .setEndTimeMinute(setting.getEndTimeMinute())
                .build(), callback);
    }

    public void getWearType(AsyncBleCallback<WearType, BleError> callback) {
        getProperty(PBProperty.PROP_ID.DEVICE_SETTING_WEAR_HABIT, PBProperty.WearHabitPropVal.parser(),
                new Mapper<PBProperty.WearHabitPropVal, WearType>() {
                    @Override
                    public WearType map(PBProperty.WearHabitPropVal value) {
                        // LEFT is returned for LEFT_HAND and for any other value the watch sends.
                        switch (value.getWearType()) {
                            case RIGHT_HAND:
                                return WearType.RIGHT;
                            case AUTO_IDENTIFICATION:
                                return WearType.AUTO;
                            default:
                                return WearType.LEFT;
                        }
                    }
                }, callback);
    }

    public void setWearType(WearType wearType, AsyncBleCallback<Void, BleError> callback) {
        PBProperty.WearHabitPropVal.WearType type;
        switch (wearType) {
            case RIGHT:
                type = PBProperty.WearHabitPropVal.WearType.RIGHT_HAND;
                break;
            case AUTO:
                type = PBProperty.WearHabitPropVal.WearType.AUTO_IDENTIFICATION;
                break;
            default:
                type = PBProperty.WearHabitPropVal.WearType.LEFT_HAND;
                break;
        }
        setProperty(PBProperty.PROP_ID.DEVICE_SETTING_WEAR_HABIT,
                PBProperty.WearHabitPropVal.newBuilder().setWearType(type).build(), callback);
    }

    public void getHeartRateDetect(AsyncBleCallback<HeartRateSetting, BleError> callback) {
        getProperty(PBProperty.PROP_ID.HEALTH_SETTING_HEART_RATE_AUTO, PBProperty.HeartRateAutoPropVal.parser(),
                new Mapper<PBProperty.HeartRateAutoPropVal, HeartRateSetting>() {
                    @Override
                    public HeartRateSetting map(PBProperty.HeartRateAutoPropVal value) {
                        HeartRateSetting setting = new HeartRateSetting();
                        setting.setEnable(value.getEnable());
                        setting.setInterval(value.getInterval());
                        setting.setMax(value.getMax());
                        setting.setMin(value.getMin());
                        return setting;
                    }
                }, callback);
    }

    public void setHeartRateDetect(HeartRateSetting setting, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.HEALTH_SETTING_HEART_RATE_AUTO, PBProperty.HeartRateAutoPropVal.newBuilder()
                .setEnable(setting.isEnable())
                .setInterval(setting.getInterval())
                .setMax(setting.getMax())
                .setMin(setting.getMin())
                .build(), callback);
    }

    /**
     * Shared by getSitRemindSetting and getRemindSettings. The watch's interval becomes the time
     * threshold.
     */
    private static final Mapper<PBProperty.RemindPropVal, SitRemindSetting> SIT_REMIND = new Mapper<PBProperty.RemindPropVal, SitRemindSetting>() {
        @Override
        public SitRemindSetting map(PBProperty.RemindPropVal value) {
            SitRemindSetting setting = new SitRemindSetting();
            setting.setEnable(value.getEnable());
            setting.setStartTimeHour(value.getStartTimeHour());
            setting.setStartTimeMinute(value.getStartTimeMinute());
            setting.setEndTimeHour(value.getEndTimeHour());
            setting.setEndTimeMinute(value.getEndTimeMinute());
            setting.setForbidEnable(value.getForbidEnable());
            setting.setForbidStartTimeHour(value.getForbidStartTimeHour());
            setting.setForbidStartTimeMinute(value.getForbidStartTimeMinute());
            setting.setForbidEndTimeHour(value.getForbidEndTimeHour());
            setting.setForbidEndTimeMinute(value.getForbidEndTimeMinute());
            setting.setTimeThreshold(value.getInterval());
            return setting;
        }
    };

    public void getSitRemindSetting(AsyncBleCallback<SitRemindSetting, BleError> callback) {
        getProperty(PBProperty.PROP_ID.HEALTH_SETTING_SIT_ALERT, PBProperty.RemindPropVal.parser(), SIT_REMIND, callback);
    }

    public void setSitRemindSetting(SitRemindSetting setting, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.HEALTH_SETTING_SIT_ALERT, PBProperty.RemindPropVal.newBuilder()
                .setEnable(setting.isEnable())
                .setStartTimeHour(setting.getStartTimeHour())
                .setStartTimeMinute(setting.getStartTimeMinute())
                .setEndTimeHour(setting.getEndTimeHour())
                .setEndTimeMinute(setting.getEndTimeMinute())
                .setForbidEnable(setting.isForbidEnable())
                .setForbidStartTimeHour(setting.getForbidStartTimeHour())
                .setForbidStartTimeMinute(setting.getForbidStartTimeMinute())
                .setForbidEndTimeHour(setting.getForbidEndTimeHour())
                .setForbidEndTimeMinute(setting.getForbidEndTimeMinute())
                .setInterval(setting.getTimeThreshold())
                .build(), callback);
    }

    /**
     * The sit reminder and the goal reminder, read in one request.
     */
    public void getRemindSettings(AsyncBleCallback<MultiRemindSetting, BleError> callback) {
        // The order of the ids matters: the result is read by position.
        PBProperty.PropGetParam param = PBProperty.PropGetParam.newBuilder()
                .addPropId(PBProperty.PROP_ID.HEALTH_SETTING_SIT_ALERT)
                .addPropId(PBProperty.PROP_ID.HEALTH_SETTING_GOAL_REMIND)
                .build();
        request(PBRbp.CMD.PROP_GET, param, PBProperty.PropGetResult.parser(),
                new Mapper<PBProperty.PropGetResult, MultiRemindSetting>() {
                    @Override
                    public MultiRemindSetting map(PBProperty.PropGetResult value) {
                        // Both values are needed; with fewer than two the request fails. Index 0
                        // is read as the sit reminder and index 1 as the goal reminder.
                        if (value.getPropValCount() < 2) {
                            throw new IllegalArgumentException("remind settings missing");
                        }
                        try {
                            MultiRemindSetting setting = new MultiRemindSetting();
                            setting.setSitRemindSetting(SIT_REMIND.map(PBProperty.RemindPropVal.parseFrom(value.getPropVal(0))));
                            setting.setReachGoal(PBProperty.BoolPropVal.parseFrom(value.getPropVal(1)).getEnable());
                            return setting;
                        } catch (InvalidProtocolBufferException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                }, callback);
    }

    public void getDrinkWaterRemindSetting(AsyncBleCallback<DrinkWaterRemindSetting, BleError> callback) {
        getProperty(PBProperty.PROP_ID.HEALTH_SETTING_DRINK_WATER, PBProperty.RemindPropVal.parser(),
                new Mapper<PBProperty.RemindPropVal, DrinkWaterRemindSetting>() {
                    @Override
                    public DrinkWaterRemindSetting map(PBProperty.RemindPropVal value) {
                        DrinkWaterRemindSetting setting = new DrinkWaterRemindSetting();
                        setting.setEnable(value.getEnable());
                        setting.setStartTimeHour(value.getStartTimeHour());
                        setting.setStartTimeMinute(value.getStartTimeMinute());
                        setting.setEndTimeHour(value.getEndTimeHour());
                        setting.setEndTimeMinute(value.getEndTimeMinute());
                        setting.setForbidEnable(value.getForbidEnable());
                        setting.setForbidStartTimeHour(value.getForbidStartTimeHour());
                        setting.setForbidStartTimeMinute(value.getForbidStartTimeMinute());
                        setting.setForbidEndTimeHour(value.getForbidEndTimeHour());
                        setting.setForbidEndTimeMinute(value.getForbidEndTimeMinute());
                        setting.setInterval(value.getInterval());
                        return setting;
                    }
                }, callback);
    }

    public void setDrinkWaterRemindSetting(DrinkWaterRemindSetting setting, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.HEALTH_SETTING_DRINK_WATER, PBProperty.RemindPropVal.newBuilder()
                .setEnable(setting.isEnable())
                .setStartTimeHour(setting.getStartTimeHour())
                .setStartTimeMinute(setting.getStartTimeMinute())
                .setEndTimeHour(setting.getEndTimeHour())
                .setEndTimeMinute(setting.getEndTimeMinute())
                .setForbidEnable(setting.isForbidEnable())
                .setForbidStartTimeHour(setting.getForbidStartTimeHour())
                .setForbidStartTimeMinute(setting.getForbidStartTimeMinute())
                .setForbidEndTimeHour(setting.getForbidEndTimeHour())
                .setForbidEndTimeMinute(setting.getForbidEndTimeMinute())
                .setInterval(setting.getInterval())
                .build(), callback);
    }

    private static final Mapper<PBProperty.BoolPropVal, Boolean> BOOL = new Mapper<PBProperty.BoolPropVal, Boolean>() {
        @Override
        public Boolean map(PBProperty.BoolPropVal value) {
            return value.getEnable();
        }
    };

    private static final Mapper<PBProperty.IntPropVal, Integer> INT = new Mapper<PBProperty.IntPropVal, Integer>() {
        @Override
        public Integer map(PBProperty.IntPropVal value) {
            return value.getValue();
        }
    };

    /**
     * Wraps a plain int into the property value the int properties take.
     */
    private static PBProperty.IntPropVal intVal(int value) {
        return PBProperty.IntPropVal.newBuilder().setValue(value).build();
    }

    public void getGoalRemindSetting(AsyncBleCallback<Boolean, BleError> callback) {
        getProperty(PBProperty.PROP_ID.HEALTH_SETTING_GOAL_REMIND, PBProperty.BoolPropVal.parser(), BOOL, callback);
    }

    public void setGoalRemindSetting(boolean enable, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.HEALTH_SETTING_GOAL_REMIND,
                PBProperty.BoolPropVal.newBuilder().setEnable(enable).build(), callback);
    }

    public void getTargetStep(AsyncBleCallback<Integer, BleError> callback) {
        getProperty(PBProperty.PROP_ID.HEALTH_TARGET_STEP, PBProperty.IntPropVal.parser(), INT, callback);
    }

    public void setTargetStep(int step, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.HEALTH_TARGET_STEP, intVal(step), callback);
    }

    public void getTargetCalorie(AsyncBleCallback<Integer, BleError> callback) {
        getProperty(PBProperty.PROP_ID.HEALTH_TARGET_CALORIE, PBProperty.IntPropVal.parser(), INT, callback);
    }

    public void setTargetCalorie(int calorie, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.HEALTH_TARGET_CALORIE, intVal(calorie), callback);
    }

    public void getTargetSportDuration(AsyncBleCallback<Integer, BleError> callback) {
        getProperty(PBProperty.PROP_ID.HEALTH_TARGET_SPORT_DURATION, PBProperty.IntPropVal.parser(), INT, callback);
    }

    public void setTargetSportDuration(int minutes, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.HEALTH_TARGET_SPORT_DURATION, intVal(minutes), callback);
    }

    /**
     * Units as the watch shows them: 0 metric (km, kg, Celsius), 1 imperial.
     */
    public void getUnitSetting(AsyncBleCallback<Units, BleError> callback) {
        getProperty(PBProperty.PROP_ID.DEVICE_SETTING_UNITS, PBProperty.UnitsPropVal.parser(),
                new Mapper<PBProperty.UnitsPropVal, Units>() {
                    @Override
                    public Units map(PBProperty.UnitsPropVal value) {
                        Units units = new Units();
                        // 1 means imperial; any other value is read as metric.
                        units.setDistance(value.getDistance() == 1 ? Units.DistanceType.MILE : Units.DistanceType.KM);
                        units.setWeight(value.getWeight() == 1 ? Units.WeightType.LB : Units.WeightType.KG);
                        units.setTemperature(value.getTemperature() == 1 ? Units.TemperatureType.F : Units.TemperatureType.C);
                        return units;
                    }
                }, callback);
    }

    /**
     * Sends the units that are set; one left null is not part of the value.
     */
    public void setUnitSetting(Units units, AsyncBleCallback<Void, BleError> callback) {
        PBProperty.UnitsPropVal.Builder value = PBProperty.UnitsPropVal.newBuilder();
        if (units.getDistance() != null) {
            // MILE, LB and F are sent as 1, the metric choices as 0.
            value.setDistance(units.getDistance() == Units.DistanceType.MILE ? 1 : 0);
        }
        if (units.getWeight() != null) {
            value.setWeight(units.getWeight() == Units.WeightType.LB ? 1 : 0);
        }
        if (units.getTemperature() != null) {
            value.setTemperature(units.getTemperature() == Units.TemperatureType.F ? 1 : 0);
        }
        setProperty(PBProperty.PROP_ID.DEVICE_SETTING_UNITS, value.build(), callback);
    }

    public void getSwitchSetting(AsyncBleCallback<List<SwitchSetting>, BleError> callback) {
        getProperty(PBProperty.PROP_ID.DEVICE_SETTING_SWITCH, PBProperty.SwitchPropVal.parser(),
                new Mapper<PBProperty.SwitchPropVal, List<SwitchSetting>>() {
                    @Override
                    public List<SwitchSetting> map(PBProperty.SwitchPropVal value) {
                        List<SwitchSetting> settings = new ArrayList<>();
                        for (PBProperty.SwitchPropVal.Switch_t item : value.getSwitchValList()) {
                            SwitchSetting setting = new SwitchSetting();
                            setting.setType(SwitchSetting.Type.valueOf(item.getType().name()));
                            setting.setEnable(item.getEnable());
                            settings.add(setting);
                        }
                        return settings;
                    }
                }, callback);
    }

    public void setSwitchSetting(List<SwitchSetting> settings, AsyncBleCallback<Void, BleError> callback) {
        PBProperty.SwitchPropVal.Builder value = PBProperty.SwitchPropVal.newBuilder();
        for (SwitchSetting setting : settings) {
            value.addSwitchVal(PBProperty.SwitchPropVal.Switch_t.newBuilder()
                    .setType(PBProperty.SwitchPropVal.Switch_t.Type.valueOf(setting.getType().name()))
                    .setEnable(setting.isEnable()));
        }
        setProperty(PBProperty.PROP_ID.DEVICE_SETTING_SWITCH, value.build(), callback);
    }

    /**
     * The config the app last gave the watch (time zone, weather city, temperature unit).
     */
    public UserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(UserConfig config, AsyncBleCallback<Void, BleError> callback) {
        // Stored before sending, so getUserConfig returns it even if the watch rejects it.
        userConfig = config;
        PBProperty.UserConfigPropVal.Builder value = PBProperty.UserConfigPropVal.newBuilder();
        if (config.getTimezoneConfig() != null) {
            UserConfig.TimezoneConfig timezone = config.getTimezoneConfig();
            value.setTimezone(PBProperty.UserConfigPropVal.TimezoneConfig.newBuilder()
                    .setAuto(timezone.isAuto())
                    .setCity(timezone.getCity() == null ? "" : timezone.getCity())
                    .setOffset(timezone.getOffset()));
        }
        if (config.getWeatherConfig() != null) {
            UserConfig.WeatherConfig weather = config.getWeatherConfig();
            value.setWeather(PBProperty.UserConfigPropVal.WeatherConfig.newBuilder()
                    .setAuto(weather.isAuto())
                    .setCity(weather.getCity() == null ? "" : weather.getCity())
                    .setId(weather.getId() == null ? "" : weather.getId()));
        }
        if (config.getTemperatureType() != null) {
            // F is sent as 1, any other unit as 0; with no unit the field is not set.
            value.setTemperatureType(config.getTemperatureType() == UserConfig.TemperatureType.F ? 1 : 0);
        }
        setProperty(PBProperty.PROP_ID.USER_CONFIG, value.build(), callback);
    }

    /**
     * 0 female, 1 male, -1 not given.
     */
    public void setUserGender(int gender, AsyncBleCallback<Void, BleError> callback) {
        setProperty(PBProperty.PROP_ID.USER_GENDER, intVal(gender), callback);
    }

    /**
     * year, month, day.
     */
    public void setUserBirthday(int[] birthday, AsyncBleCallback<Void, BleError> callback) {
        // birthday must hold at least three elements, or this throws
        // ArrayIndexOutOfBoundsException.
        setProperty(PBProperty.PROP_ID.USER_BIRTHDAY, PBProperty.BirthdayPropVal.newBuilder()
                .setYear(birthday[0]).setMonth(birthday[1]).setDay(birthday[2]).build(), callback);
    }

    /**
     * In centimeters.
     */
    public void setUserHeight(Height height, AsyncBleCallback<Void, BleError> callback) {
        // Rounded to a whole number: 175.6 is sent as 176.
        setProperty(PBProperty.PROP_ID.USER_HEIGHT, intVal(Math.round(height.getHeight())), callback);
    }

    /**
     * In tenths of a kilogram.
     */
    public void setUserWeight(Weight weight, AsyncBleCallback<Void, BleError> callback) {
        // 65.25 kg becomes 652.5 and is sent as 653.
        setProperty(PBProperty.PROP_ID.USER_WEIGHT, intVal(Math.round(weight.getWeight() * 10)), callback);
    }

    // ------------------------------------------------------------------ phone to watch

    public void updateWeatherInfo(WeatherInfo info, AsyncBleCallback<Void, BleError> callback) {
        // WeatherProtoMapper builds the protobuf message from info.
        request(PBRbp.CMD.DEV_WEATHER_INFO, WeatherProtoMapper.toWeatherResult(info), callback);
    }

    public void pushMusicInfo(MusicInfo info, AsyncBleCallback<Void, BleError> callback) {
        PBMusic.MusicInfo.Builder value = PBMusic.MusicInfo.newBuilder()
                .setTitle(info.getTitle() == null ? "" : info.getTitle())
                .setArtist(info.getArtist() == null ? "" : info.getArtist())
                .setAlbum(info.getAlbum() == null ? "" : info.getAlbum())
                .setDuration(info.getDuration())
                .setCurrentVolume(info.getCurrentVolume())
                .setMaxVolume(info.getMaxVolume())
                .setPlayTime(info.getPlayTime());
        if (info.getPlayState() != null) {
            // The play state is mapped by enum name and left out when null.
            value.setPlayState(PBMusic.MusicInfo.PlayState.valueOf(info.getPlayState().name()));
        }
        request(PBRbp.CMD.DEV_MUSIC_INFO, value.build(), callback);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public void sendNotification(AppNotification notification, AsyncBleCallback<Void, BleError> callback) {
        PBNotification.Notification.Builder value = PBNotification.Notification.newBuilder()
                .setType(PBNotification.Notification.Type.valueOf(notification.getType().name()));
        if (notification.getTelephony() != null) {
            AppNotification.Telephony telephony = notification.getTelephony();
            PBNotification.Notification.Telephony.Builder t = PBNotification.Notification.Telephony.newBuilder()
                    .setContact(text(telephony.getContact()))
                    .setNumber(text(telephony.getNumber()));
            if (telephony.getStatus() != null) {
                t.setStatus(PBNotification.Notification.Telephony.Status.valueOf(telephony.getStatus().name()));
            }
            value.setTelephony(t);
        }
        if (notification.getSms() != null) {
            AppNotification.Sms sms = notification.getSms();
            value.setSms(PBNotification.Notification.Sms.newBuilder()
                    .setContact(text(sms.getContact()))
                    .setContent(text(sms.getContent()))
                    .setSender(text(sms.getSender())));
        }
        if (notification.getAppMessage() != null) {
            AppNotification.AppMessage message = notification.getAppMessage();
            value.setAppMessage(PBNotification.Notification.AppMessage.newBuilder()
                    .setAppId(text(message.getAppId()))
                    .setPackageName(text(message.getPackageName()))
                    .setTitle(text(message.getTitle()))
                    .setSubText(text(message.getSubText()))
                    .setText(text(message.getText())));
        }
        request(PBRbp.CMD.DEV_NOTIFICATION, value.build(), callback);
    }

    // ------------------------------------------------------------------ transfers

    public synchronized WatchDataUploadManager getDataUploadManager() {
        // Created on first use. The synchronized getter makes concurrent callers share one
        // instance.
        if (dataUploadManager == null) {
            dataUploadManager = new WatchDataUploadManager();
        }
        return dataUploadManager;
    }

    public synchronized WatchDevLogManager getDevLogManager() {
        if (devLogManager == null) {
            devLogManager = new WatchDevLogManager();
        }
        return devLogManager;
    }

    private synchronized WatchOtaManager getOtaManager() {
        if (otaManager == null) {
            otaManager = new WatchOtaManager();
        }
        return otaManager;
    }

    /**
     * Syncs the data the watch stored; needRecords also converts it to records.
     */
    public void fetchDeviceData(boolean needRecords, OnDeviceDataFetchListener listener) {
        WatchDataUploadManager manager = getDataUploadManager();
        // The sync runs on the manager's worker handler, not on the caller's thread.
        manager.workerHandler.post(new DataSyncTask(manager, this, listener, needRecords));
    }

    /**
     * Fetches the watch's log into files under path; progress is the share of parts received.
     */
    public void getDeviceLogFile(String path, AsyncBleCallback<String, BleError> callback) {
        WatchDevLogManager manager = getDevLogManager();
        // Path, callback and received parts live in the shared manager and are reset on each call,
        // so parts from an earlier fetch don't mix in. Only one log fetch can be tracked at a
        // time.
        manager.logPath = path;
        manager.callback = callback;
        manager.logDataMap.clear();
        PbApi.startDeviceLog(this, new DeviceLogStartCallback(manager, callback));
    }

    public void updateFirmware(FirmwareUpdateInfo info, AsyncBleCallback<Void, BleError> callback) {
        WatchOtaManager manager = getOtaManager();
        // Set before the update starts, so link drops during the update don't trigger a re-login.
        setUpdating(true);
        manager.bleCallback = callback;
        // The update runs on the OTA manager's handler.
        manager.handler.post(new OtaStartTask(manager, this, info));
    }

    public void cancelUpdateFirmware(AsyncBleCallback<Void, BleError> callback) {
        // Asks the watch to stop; StopOtaCallback handles the answer with the OTA manager.
        PbApi.firmwareUpdateStop(this, new StopOtaCallback(getOtaManager(), callback, this));
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public int getOtaConnInterval() {
        // As last reported by getDeviceInfo; 12 until then.
        return otaConnInterval;
    }

    // ------------------------------------------------------------------ listeners and fields

    public IWatchDeviceRequestListener getDeviceRequestListener() {
        return deviceRequestListener;
    }

    public void setDeviceRequestListener(IWatchDeviceRequestListener listener) {
        this.deviceRequestListener = listener;
    }

    public void setOnBindStateSyncListener(OnBindStateSyncListener listener) {
        this.onBindStateSyncListener = listener;
    }

    /**
     * The Mi product id the bind keys are mixed with: the watch's product id.
     */
    public int getEncryptPid() {
        return pid;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        // This uid is sent along with bindByToken.
        this.uid = uid;
    }
}
