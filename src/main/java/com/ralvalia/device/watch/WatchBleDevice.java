/*
 * Adapts one BLE watch, held as a WatchDevice, to the app's generic Device type. The constructor
 * registers the watch's listeners. Connection events become Device states, bind-state sync is
 * delegated to SyncPolicy.f, and watch-initiated requests are either forwarded as DeviceCmd
 * messages through sendDeviceMessage or answered locally. Setters write each value both to the
 * superclass and to the wrapped device, while most getters read it back from the device.
 * Operations such as login, logout, bind, unbind, data sync and time sync convert between
 * connector BleError callbacks and app Error callbacks. A successful login also starts a property
 * fetch that refills getProperties() with battery and switch values.
 */
package com.ralvalia.device.watch;

import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.ble.common.device.DeviceConnectListener;
import com.ralvalia.ble.common.device.IResultCallback;
import com.ralvalia.ble.common.device.OnBindListener;
import com.ralvalia.ble.common.device.OnSleepAssistDataUploadListener;
import com.ralvalia.ble.common.device.OnUnbindListener;
import com.ralvalia.ble.common.model.entity.DeviceHeartbeatData;
import com.ralvalia.ble.common.model.entity.DeviceRunState;
import com.ralvalia.ble.common.model.entity.FindPhoneAlert;
import com.ralvalia.ble.common.model.entity.RalvaliaDeviceBindInfo;
import com.ralvalia.ble.common.model.entity.SleepAssistData;
import com.ralvalia.ble.common.model.entity.UserConfig;
import com.ralvalia.ble.common.model.entity.WeatherInfo;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.error.ServerError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ExceptionUtils;
import com.ralvalia.device.watch.manager.SyncPolicy;
import com.ralvalia.device.watch.utils.ErrorUtil;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.FindPhoneManager;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnBindSyncListener;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.device.model.BindInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.listener.OnResultListener;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.LocationUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.watch.adapter.device.IWatchDeviceRequestListener;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.adapter.model.entity.DeviceDataSet;
import com.ralvalia.watch.adapter.model.entity.IotControl;
import com.ralvalia.watch.adapter.model.entity.MusicControl;
import com.ralvalia.watch.adapter.model.entity.PhoneLocation;
import com.ralvalia.watch.adapter.model.entity.Sport;
import com.ralvalia.watch.protocol.listener.OnBindStateSyncListener;
import com.ralvalia.watch.protocol.pb.entity.PBDevice;
import com.ralvalia.watch.protocol.pb.entity.PBProperty;

import java.util.List;

import t0.MusicControlHelper;

/**
 * Wraps exactly one WatchDevice, created in the constructor. Every listener registered there
 * captures this instance, so watch events surface only through the inherited setDeviceState,
 * setRunState, sendDeviceMessage and getProperties.
 */
public class WatchBleDevice extends Device {

    /**
     * Assigned once in the constructor and never replaced. Being transient, it is skipped by Java
     * serialization and by default Gson output, so only the superclass copies of the mirrored
     * fields go along.
     */
    private final transient WatchDevice device;

    /**
     * All watch-side listeners are registered here, once per instance, before the object is handed
     * out.
     */
    public WatchBleDevice() {
        device = new WatchDevice();
        // Maps the connection lifecycle onto Device.State. Each error is rebuilt as an app Error
        // with the same code and message.
        device.addDeviceConnectListener(new DeviceConnectListener() {
            @Override
            public void onConnecting() {
                BleLogger.i(TAG, "DeviceConnectListener.onConnecting");
                setDeviceState(Device.State.CONNECTING, null);
            }

            @Override
            public void onDisconnected(BleError bleError) {
                BleLogger.i(TAG, "DeviceConnectListener.onDisconnected:" + bleError);
                Error error = new Error(bleError.getCode(), bleError.getMessage());
                setDeviceState(Device.State.DISCONNECTED, error);
                // Error code 46 adds a second state change. For a disconnect carrying code 46,
                // listeners first see DISCONNECTED and then UNBIND, both with the same Error. The
                // connect listener is removed before UNBIND is reported.
                if (bleError.getCode() == 46) {
                    device.removeDeviceConnectListener();
                    setDeviceState(Device.State.UNBIND, error);
                }
            }

            @Override
            public void onFailure(BleError bleError) {
                BleLogger.i(TAG, "DeviceConnectListener.onFailure:" + bleError);
                Error error = new Error(bleError.getCode(), bleError.getMessage());
                setDeviceState(Device.State.FAILURE, error);
                // Uses the same code-46 handling as onDisconnected, except that the first state
                // reported is FAILURE instead of DISCONNECTED.
                if (bleError.getCode() == 46) {
                    device.removeDeviceConnectListener();
                    setDeviceState(Device.State.UNBIND, error);
                }
            }

            @Override
            public void onLoginSuccess() {
                BleLogger.i(TAG, "DeviceConnectListener.onLoginSuccess");
                // The surface list is emptied before it is requested again, so entries from before
                // this login are not kept alongside the new reply.
                getSurfaceList().clear();
                DeviceService deviceService = ModuleManager.b().a();
                // The service lookup may return null. In that case neither refresh call runs, but
                // CONNECTED is still reported below.
                if (deviceService != null) {
                    deviceService.P();
                    deviceService.J().getDeviceWatchSurfaceList(null);
                }
                // CONNECTED is set last, after the refresh requests above have been issued.
                setDeviceState(Device.State.CONNECTED, null);
            }
        });

        device.setOnBindStateSyncListener(new OnBindStateSyncListener() {
            @Override
            public void onSync(PBDevice.DeviceStatus deviceStatus, AsyncBleCallback<PBDevice.DeviceStatus, BleError> callback) {
                // SyncPolicy.f decides the outcome of the status sync for this device. Its Error
                // result is turned back into a BleError with the same code and detail for the
                // watch callback, which may be null.
                SyncPolicy.f(WatchBleDevice.this, deviceStatus, new AsyncCallback<PBDevice.DeviceStatus, Error>() {
                    @Override
                    public void onSuccess(PBDevice.DeviceStatus deviceStatus) {
                        if (callback != null) {
                            callback.sendSuccessMessage(deviceStatus);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (callback != null) {
                            callback.sendFailureMessage(new BleError(error.getCode(), error.getDetail()));
                        }
                    }
                });
            }
        });

        // Handles requests that the watch initiates. Most are forwarded as DeviceCmd messages, a
        // few are answered locally, and the rest either do nothing or defer to the interface's
        // default methods.
        device.setDeviceRequestListener(new IWatchDeviceRequestListener() {
            @Override
            public void onWeatherRefresh(List<String> variant, AsyncBleCallback<WeatherInfo, BleError> callback) {
                // The request is only logged; no WeatherInfo is sent back through the callback
                // here.
                Logger.logInfo(TAG, "onWeatherRefresh");
            }

            @Override
            public void onPushRunState(DeviceRunState deviceRunState) {
                BleLogger.i(TAG, "onPushRunState state=" + deviceRunState.getMainState());
                // The main state is both stored with setRunState and broadcast as
                // CMD_DEVICE_LOADING_TYPE, so message listeners receive the same value that was
                // stored.
                setRunState(deviceRunState.getMainState());
                sendDeviceMessage(DeviceCmd.CMD_DEVICE_LOADING_TYPE, deviceRunState.getMainState(), null);
            }

            @Override
            public void onRejectCall() {
                sendDeviceMessage(DeviceCmd.APP_NOTIFICATION_REJECT_CALL, null, null);
            }

            @Override
            public void onDataUploadReady() {
                Logger.logInfo(TAG, "onDataUploadReady");
                sendDeviceMessage(DeviceCmd.CMD_SYNC_DATA, null, null);
            }

            @Override
            public void onFinePhone(FindPhoneAlert findPhoneAlert) {
                Logger.logInfo(TAG, "onFinePhone --version: " + findPhoneAlert.getVersion()
                        + "timeout: " + findPhoneAlert.getTimeout() + "alertType: " + findPhoneAlert.getAlertType());
                FindPhoneManager.FindPhoneAlert findPhoneAlt = new FindPhoneManager.FindPhoneAlert();
                // The alert type is converted by enum constant name, so both enums must share
                // constant names. valueOf throws IllegalArgumentException if the watch sends a
                // type that has no matching FindPhoneManager constant.
                findPhoneAlt.c = FindPhoneManager.FindPhoneAlert.AlertType.valueOf(findPhoneAlert.getAlertType().name());
                findPhoneAlt.b = findPhoneAlert.getTimeout();
                findPhoneAlt.a = findPhoneAlert.getVersion();
                FindPhoneManager.c().d(findPhoneAlt);
                Logger.logInfo(TAG, "onFinePhone Exit");
            }

            @Override
            public void onCheckPhoneLocation(AsyncBleCallback<PhoneLocation, BleError> callback) {
                PhoneLocation phoneLocation = new PhoneLocation();
                // Only the GPS-enabled flag is filled in. The answer is sent before this method
                // returns, and only if a callback was given.
                phoneLocation.setGpsOpen(LocationUtil.isGpsEnable(AppRuntime.c));
                if (callback != null) {
                    callback.sendSuccessMessage(phoneLocation);
                }
            }

            @Override
            public void onMusicControl(MusicControl musicControl) {
                com.ralvalia.music_control.MusicControl mc = MusicControlHelper.a(AppRuntime.c);
                Logger.logError(TAG, musicControl.getCmd().toString());
                // The command decides the single action taken. For VOLUME no level is applied: 0
                // means one step down, and any other value, for example 5, means one step up.
                // Commands not listed here do nothing.
                switch (musicControl.getCmd()) {
                    case PAUSE:
                        mc.pause();
                        break;
                    case PLAY:
                        mc.play();
                        break;
                    case VOLUME:
                        if (musicControl.getVolume() == 0) {
                            mc.volumeDown();
                        } else {
                            mc.volumeUp();
                        }
                        break;
                    case NEXT:
                        mc.next();
                        break;
                    case PREVIOUS:
                        mc.previous();
                        break;
                }
            }

            @Override
            public void onIotControl(IotControl iotControl) {
                //do nothing
            }

            @Override
            public void onUnbind() {
                sendDeviceMessage(DeviceCmd.APP_UNBIND, null, null);
            }

            @Override
            public void onShortcutActive(String packageName) {
                //do nothing
            }

            @Override
            public void onMuteCall(String phoneNumber) {
                //do nothing
            }

            @Override
            public void onRideStart(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRideStart(sessionId, callback);
            }

            @Override
            public void onRidePause(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRidePause(sessionId, callback);
            }

            @Override
            public void onRideResume(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRideResume(sessionId, callback);
            }

            @Override
            public void onRideStop(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRideStop(sessionId, callback);
            }

            @Override
            public void onRideUpdate(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRideUpdate(sessionId, callback);
            }

            @Override
            public void onRunStart(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRunStart(sessionId, callback);
            }

            @Override
            public void onRunPause(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRunPause(sessionId, callback);
            }

            @Override
            public void onRunResume(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRunResume(sessionId, callback);
            }

            @Override
            public void onRunStop(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRunStop(sessionId, callback);
            }

            @Override
            public void onHeartbeat(DeviceHeartbeatData deviceHeartbeatData) {
                //do nothing
            }

            @Override
            public void onUserConfig(UserConfig config) {
                //do nothing
            }

            @Override
            public void onRunUpdate(long sessionId, AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.onRunUpdate(sessionId, callback);
            }

            @Override
            public void checkVoiceReady(AsyncBleCallback callback) {
                IWatchDeviceRequestListener.super.checkVoiceReady(callback);
            }

            @Override
            public void onVoiceSessionStop() {
                IWatchDeviceRequestListener.super.onVoiceSessionStop();
            }

            @Override
            public void onVoiceSessionStart(int sessionId) {
                IWatchDeviceRequestListener.super.onVoiceSessionStart(sessionId);
            }

            @Override
            public void onReceiveVoiceBytes(byte[] bytes) {
                IWatchDeviceRequestListener.super.onReceiveVoiceBytes(bytes);
            }

            @Override
            public void onReceiveVoiceBytesFinish(int sessionId) {
                IWatchDeviceRequestListener.super.onReceiveVoiceBytesFinish(sessionId);
            }

            // Copies the session id and type into the app-side Sport.Start and forwards it as
            // APP_SPORT_START. The reply goes back to the watch, with an Error turned into a
            // BleError that keeps its code and detail. The callback must be non-null, since both
            // branches call it directly. Pause, resume and stop below follow the same pattern with
            // their own commands.
            @Override
            public void onSportStart(Sport.Start start, AsyncBleCallback<Void, BleError> callback) {
                com.ralvalia.groot.global.device.model.Sport.Start start_ = new com.ralvalia.groot.global.device.model.Sport.Start();
                start_.a = start.getSessionId();
                start_.b = start.getType();
                sendDeviceMessage(DeviceCmd.APP_SPORT_START, start_, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        callback.onFailure(new BleError(error.getCode(), error.getDetail()));
                    }

                    @Override
                    public void onSuccess(Void result) {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onSportPause(Sport.Pause pause, AsyncBleCallback<Void, BleError> callback) {
                com.ralvalia.groot.global.device.model.Sport.Pause pause_ = new com.ralvalia.groot.global.device.model.Sport.Pause();
                pause_.a = pause.getSessionId();
                pause_.b = pause.getType();
                sendDeviceMessage(DeviceCmd.APP_SPORT_PAUSE, pause_, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        callback.onFailure(new BleError(error.getCode(), error.getDetail()));
                    }

                    @Override
                    public void onSuccess(Void result) {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onSportResume(Sport.Resume resume, AsyncBleCallback<Void, BleError> callback) {
                com.ralvalia.groot.global.device.model.Sport.Resume resume_ = new com.ralvalia.groot.global.device.model.Sport.Resume();
                resume_.a = resume.getSessionId();
                resume_.b = resume.getType();
                sendDeviceMessage(DeviceCmd.APP_SPORT_RESUME, resume_, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        callback.onFailure(new BleError(error.getCode(), error.getDetail()));
                    }

                    @Override
                    public void onSuccess(Void result) {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onSportStop(Sport.Stop stop, AsyncBleCallback<Void, BleError> callback) {
                com.ralvalia.groot.global.device.model.Sport.Stop stop_ = new com.ralvalia.groot.global.device.model.Sport.Stop();
                stop_.a = stop.getSessionId();
                stop_.b = stop.getType();
                sendDeviceMessage(DeviceCmd.APP_SPORT_STOP, stop_, new AsyncCallback<Void, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        callback.onFailure(new BleError(error.getCode(), error.getDetail()));
                    }

                    @Override
                    public void onSuccess(Void result) {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onSportUpdate(Sport.Update update, AsyncBleCallback<Sport.UpdateResult, BleError> callback) {
                com.ralvalia.groot.global.device.model.Sport.Update update_ = new com.ralvalia.groot.global.device.model.Sport.Update();
                update_.a = update.getSessionId();
                update_.b = update.getType();
                // Unlike the other sport commands, the update reply arrives as a Bundle.
                sendDeviceMessage(DeviceCmd.APP_SPORT_UPDATE, update_, new AsyncCallback<Bundle, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        callback.onFailure(new BleError(error.getCode(), error.getDetail()));
                    }

                    @Override
                    public void onSuccess(Bundle result) {
                        // The reply is read from the Bundle keys sessionId (int), distance (float)
                        // and gpsStatus (boolean). Bundle getters return 0, 0f or false for a key
                        // that is missing or has another type, so a reply of sessionId=7 and
                        // distance=1.5 without gpsStatus yields session 7, distance 1.5 and GPS
                        // off.
                        Sport.UpdateResult result_ = new Sport.UpdateResult();
                        result_.setSessionId(result.getInt("sessionId"));
                        result_.setDistance(result.getFloat("distance"));
                        result_.setGpsOpen(result.getBoolean("gpsStatus"));
                        callback.onSuccess(result_);
                    }
                });
            }

            @Override
            public void onSportUseLocalData() {
                // Fire-and-forget: there is no payload and no reply callback, so the watch
                // receives no answer.
                sendDeviceMessage(DeviceCmd.APP_SPORT_USE_LOCAL_DATA, null, null);
            }
        });
        device.setSleepAssistant(true, true);
        device.setSleepAssistDataUploadListener(new OnSleepAssistDataUploadListener() {
            @Override
            public void onUpload(SleepAssistData sleepAssistData, AsyncBleCallback<Boolean, BleError> callback) {
                Logger.logInfo(TAG, "SleepAssist onUpload setSleepAssist:" + sleepAssistData);
                if (callback != null) {
                    callback.sendSuccessMessage(true);
                }
            }

            @Override
            public void onWakeupChange(long time) {
                Logger.logInfo(TAG, "SleepAssist onWakeupChange:" + time);
            }
        });
    }

    @Override
    public void setModel(String model) {
        // Like the other setters below, this writes to both the superclass and the wrapped device.
        // The matching getter reads from the device, so the device copy is the one callers see.
        super.setModel(model);
        device.setModel(model);
    }

    @Override
    public void setFwVer(String fwVer) {
        super.setFwVer(fwVer);
        // The firmware version is stored on the device as its version, which getFwVer reads back.
        device.setVersion(fwVer);
    }

    @Override
    public void setEnablePhy(boolean enablePhy) {
        super.setEnablePhy(enablePhy);
        // The flag is passed to the device as its 2M PHY setting.
        device.setEnablePhy2M(enablePhy);
    }

    @Override
    public void setDid(String did) {
        super.setDid(did);
        device.setDid(did);
    }

    @Override
    public void setMac(String mac) {
        super.setMac(mac);
        device.setMac(mac);
    }

    /**
     * Ignored on purpose: getMiPid always derives its value from the wrapped device instead.
     */
    @Override
    public void setMiPid(int miPid) {
        //ignore
    }

    @Override
    public int getMiPid() {
        // Returns the device's encrypted pid, regardless of any value passed to setMiPid.
        return device.getEncryptPid();
    }

    @Override
    public void setPid(int pid) {
        super.setPid(pid);
        device.setPid(pid);
    }

    @Override
    public void setToken(String token) {
        super.setToken(token);
        device.setToken(token);
    }

    @Override
    public void setUid(String uid) {
        super.setUid(uid);
        device.setUid(String.valueOf(uid));
    }

    @Override
    public String getModel() {
        return device.getModel();
    }

    @Override
    public String getFwVer() {
        return device.getVersion();
    }

    @Override
    public String getDid() {
        return device.getDid();
    }

    @Override
    public String getMac() {
        return device.getMac();
    }

    @Override
    public void setOnBindSyncListener(OnBindSyncListener listener) {
        // Only stores the listener in the inherited field; nothing is registered on the wrapped
        // device.
        this.onBindSyncListener = listener;
    }

    @Override
    public int getPid() {
        return device.getPid();
    }

    @Override
    public String getToken() {
        return device.getToken();
    }

    @Override
    public String getUid() {
        return device.getUid();
    }

    @Override
    public boolean isNeedRepair() {
        // Returns true only when the device's check status is exactly 1. Every other value,
        // including 0, returns false.
        return device.getCheckStatus() == 1;
    }

    @Override
    public boolean isConnected() {
        // Reports the device's login state, so "connected" here means logged in, not merely
        // linked.
        return device.isLogin();
    }

    @Override
    public boolean isConnecting() {
        return device.isConnecting();
    }

    /**
     * The lock covers only the call that starts the request. Callbacks that arrive after the
     * method returns run outside it. logout, bind and unbind are synchronized on this same
     * instance.
     */
    @Override
    public synchronized void login(AsyncCallback<Void, Error> callback) {
        device.login(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                // Properties are fetched before the caller hears of success. A failed fetch is
                // only logged and does not change the success reported here.
                fetchDeviceProperties();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError bleError) {
                if (callback != null) {
                    // ErrorUtil.a turns the BleError into the Error type the caller expects; the
                    // same conversion is used by the other operations below.
                    callback.onFailure(ErrorUtil.a(bleError));
                }
            }
        });
    }

    /**
     * Requests two properties and reads the reply by position: index 0 is parsed as remaining
     * power and index 1 as the switch list. The order of the addPropId calls must therefore match
     * the parsing below.
     */
    private void fetchDeviceProperties() {
        PBProperty.PropGetParam param = PBProperty.PropGetParam.newBuilder()
                .addPropId(PBProperty.PROP_ID.DEVICE_REMAINING_POWER)
                .addPropId(PBProperty.PROP_ID.DEVICE_SETTING_SWITCH)
                .build();

        device.getDeviceProperties(param, new AsyncBleCallback<PBProperty.PropGetResult, BleError>() {
            @Override
            public void onSuccess(PBProperty.PropGetResult result) {
                // The map is cleared on every successful reply, even an empty one, so values from
                // an earlier login are dropped. If no values come back, the map stays empty.
                getProperties().clear();
                if (result.getPropValCount() > 0) {
                    // A parse failure keeps whatever was put before it. For example, if power
                    // parses but the switch value does not, only REMAIN_POWER remains in the map.
                    try {
                        PBProperty.DeviceRemainingPowerPropVal remainingPowerPropVal = PBProperty.DeviceRemainingPowerPropVal.parseFrom(result.getPropVal(0));
                        getProperties().put("REMAIN_POWER", remainingPowerPropVal.getPower());

                        PBProperty.SwitchPropVal switchPropVal = PBProperty.SwitchPropVal.parseFrom(result.getPropVal(1));
                        // Only MUSIC_CONTROL and CAMERA_CONTROL switches are kept and other types
                        // are skipped. If a type repeats, the later entry overwrites the earlier
                        // one.
                        for (PBProperty.SwitchPropVal.Switch_t aSwitch : switchPropVal.getSwitchValList()) {
                            if (aSwitch.getType() == PBProperty.SwitchPropVal.Switch_t.Type.MUSIC_CONTROL) {
                                getProperties().put("MUSIC_CONTROL", aSwitch.getEnable());
                            } else if (aSwitch.getType() == PBProperty.SwitchPropVal.Switch_t.Type.CAMERA_CONTROL) {
                                getProperties().put("CAMERA_CONTROL", aSwitch.getEnable());
                            }
                        }
                        Logger.logInfo(TAG, "fetchDeviceProperties onSuccess:" + GSON.toJson(getProperties()));
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(BleError bleError) {
                // Failure is only logged. The map is not cleared on this path, so it keeps its
                // previous contents.
                Logger.logError(TAG, "fetchDeviceProperties onFailure:" + bleError);
            }
        });
    }

    @Override
    public synchronized void logout(AsyncCallback<Void, Error> callback) {
        // The logout request is sent to the device even without a callback.
        device.logout(null, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError bleError) {
                if (callback != null) {
                    callback.onFailure(ErrorUtil.a(bleError));
                }
            }
        });
    }

    @Override
    public void startSyncData(OnDeviceDataFetchListener<List<byte[]>, Error> dataFetchListener) {
        // Relays the device's fetch events to the app listener. With a null listener the fetch
        // still runs, but every event is dropped and the watch's result callback is never
        // answered.
        device.fetchDeviceData(AppRuntime.h, new com.ralvalia.watch.adapter.device.OnDeviceDataFetchListener() {
            @Override
            public void onStart(int total) {
                if (dataFetchListener != null) {
                    dataFetchListener.onStart(total);
                }
            }

            @Override
            public void onProgress(float progress, int current, int total) {
                if (dataFetchListener != null) {
                    // Only the progress value reaches the listener; current and total are not
                    // forwarded.
                    dataFetchListener.c(progress);
                }
            }

            @Override
            public void onSuccess(List<byte[]> data, List<DeviceDataSet> dataSets, IResultCallback callback) {
                if (dataFetchListener != null) {
                    // Only the raw byte arrays are forwarded, not dataSets. The listener's boolean
                    // result is relayed back to the watch's IResultCallback, if one was given.
                    dataFetchListener.f(data, new OnResultListener() {
                        @Override
                        public void onResult(boolean state) {
                            if (callback != null) {
                                callback.onResult(state);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(BleError bleError) {
                if (dataFetchListener != null) {
                    dataFetchListener.onFailure(ErrorUtil.a(bleError));
                }
            }
        });
    }

    @Override
    public synchronized void bind(OnDeviceBindListener listener) {
        // Translates each bind stage for the app listener, which must be non-null because every
        // stage calls it directly. onBinding has no app counterpart and is left empty.
        device.bind(new OnBindListener() {
            @Override
            public void onConfirming() {
                listener.b();
            }

            @Override
            public void onConnecting() {
                listener.d();
            }

            @Override
            public void onBinding() {
            }

            @Override
            public void onFailure(BleError bleError) {
                Error error;
                // Server failures keep their detail code in the app's own ServerError type, so
                // callers can tell them apart from BLE errors. All other failures carry the plain
                // BLE code.
                if (bleError instanceof ServerError) {
                    ServerError serverError = (ServerError) bleError;
                    error = new com.ralvalia.groot.lib.common.error.ServerError(serverError.getDetailCode(), serverError.getMessage());
                } else {
                    error = new Error(bleError.getCode(), bleError.getMessage());
                }
                listener.onFailure(error);
            }

            @Override
            public void onServerBind(RalvaliaDeviceBindInfo ralvaliaDeviceBindInfo, AsyncBleCallback<Void, ServerError> callback) {
                // The server bind request combines values from the watch's reply (did, model,
                // nonce, sign, sign version and serial) with this device's mac, pid and token.
                // Those three are read through the getters, and so from the wrapped device.
                BindInfo bindInfo = new BindInfo();
                bindInfo.j(ralvaliaDeviceBindInfo.getDid());
                bindInfo.k(getMac());
                bindInfo.n(getPid());
                bindInfo.l(ralvaliaDeviceBindInfo.getModel());
                bindInfo.m(ralvaliaDeviceBindInfo.getNonce());
                bindInfo.o(ralvaliaDeviceBindInfo.getSign());
                bindInfo.p(ralvaliaDeviceBindInfo.getSignVersion());
                bindInfo.q(ralvaliaDeviceBindInfo.getSn());
                bindInfo.r(getToken());
                // The server outcome goes back to the watch either as a connector ServerError with
                // the same code and detail, or as a success with no payload. The watch callback
                // may be null.
                listener.e(bindInfo, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.ServerError>() {
                    @Override
                    public void onFailure(com.ralvalia.groot.lib.common.error.ServerError error) {
                        if (callback != null) {
                            callback.sendFailureMessage(new ServerError(error.getCode(), error.getDetail()));
                        }
                    }

                    @Override
                    public void onSuccess(Void result) {
                        if (callback != null) {
                            callback.sendSuccessMessage(null);
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }
        });
    }

    @Override
    public void cancelBind(AsyncCallback<Void, Error> callback) {
        // Unlike bind, this method is not synchronized, so it can be called while another thread
        // holds the lock inside bind.
        device.cancelBind(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(BleError bleError) {
                if (callback != null) {
                    callback.sendFailureMessage(ErrorUtil.a(bleError));
                }
            }
        });
    }

    @Override
    public synchronized void unbind(AsyncCallback<Void, Error> callback) {
        device.unbind(new OnUnbindListener() {
            @Override
            public void onServerUnbind(AsyncBleCallback<Void, BleError> callback) {
                callback.sendSuccessMessage(null);
            }

            @Override
            public void onSuccess() {
                // Both outcomes remove the system Bluetooth bond if one exists, so a failed unbind
                // still clears the pairing. If removeBond throws, the exception is logged and the
                // caller is still notified.
                if (BleUtil.hasBond(getMac())) {
                    try {
                        BleUtil.removeBond(getMac());
                    } catch (Exception e) {
                        Logger.logError(TAG, "unbind success and removeBond error:" + ExceptionUtils.getStackMessage(e));
                    }
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(BleError bleError) {
                if (BleUtil.hasBond(getMac())) {
                    try {
                        BleUtil.removeBond(getMac());
                    } catch (Exception e) {
                        Logger.logError(TAG, "unbind success and removeBond error:" + ExceptionUtils.getStackMessage(e));
                    }
                }
                if (callback != null) {
                    callback.onFailure(ErrorUtil.a(bleError));
                }
            }
        });
    }

    @Override
    public void syncTime(AsyncCallback<Void, Error> callback) {
        Logger.logInfo(TAG, "syncTime");
        // Both outcomes are logged before the caller's optional callback is invoked.
        device.syncTime(false, new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void result) {
                Logger.logInfo(TAG, "syncTime onSuccess");
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(BleError bleError) {
                Logger.logInfo(TAG, "syncTime onFailure");
                if (callback != null) {
                    callback.onFailure(ErrorUtil.a(bleError));
                }
            }
        });
    }

    /**
     * Exposes the wrapped device itself. Calls made on it directly bypass the state mapping and
     * the mirrored superclass fields kept by this class.
     */
    public WatchDevice getDevice() {
        return device;
    }

}
