/*
 * Connects the app's BleService interface to a band over BLE. A device call first runs
 * checkCurrentDevice, which refreshes the shared wearDevice from the listener given to init and
 * fails the callback when there is no connected device. It then builds a protobuf payload, often a
 * PropSetParam or PropGetParam keyed by a PROP_ID, and sends it through PbApi.sendRequest, where
 * an anonymous PbApiParser turns the reply bytes into app model objects. Many getters first hand
 * the caller a value cached in CacheManager and refresh it from the reply, and several setters
 * write that cache only after the band confirms. Some readings go into the shared
 * AppRuntime.devicePropValue, the two APDU methods block their caller until a posted request ends,
 * and the remaining operations defer to BleService defaults.
 */
package com.ralvalia.groot.device.band.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.miui.dalmedor.entity.CardConfigManager;
import com.miui.dalmedor.util.EnvironmentConfig;
import com.miui.dalmedor.util.LogUtils;
import com.ralvalia.groot.device.band.BandBleDevice;
import com.ralvalia.groot.device.band.ble.stack.app.BleApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBAlarmClock;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDefaultCard;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevApp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevice;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBGate;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBNotification;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBPhoneApp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBProperty;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBSurface;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBTransit;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBWeather;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBWhiteCard;
import com.ralvalia.groot.device.band.device.WearDevice;
import com.ralvalia.groot.device.band.manager.BindManager;
import com.ralvalia.groot.device.band.manager.DevLogManager;
import com.ralvalia.groot.device.band.manager.OtaManager;
import com.ralvalia.groot.device.band.manager.RepairManager;
import com.ralvalia.groot.device.band.manager.TransitManager;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnCurrentDeviceListener;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.global.device.model.BoardInfo;
import com.ralvalia.groot.global.device.model.DefaultCardSetting;
import com.ralvalia.groot.global.device.model.DeviceEvent;
import com.ralvalia.groot.global.device.model.DeviceInfo;
import com.ralvalia.groot.global.device.model.DeviceLanguage;
import com.ralvalia.groot.global.device.model.DeviceStatus;
import com.ralvalia.groot.global.device.model.DeviceType;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting;
import com.ralvalia.groot.global.device.model.DrinkWaterRemindSetting;
import com.ralvalia.groot.global.device.model.GateCard;
import com.ralvalia.groot.global.device.model.HeartRateSetting;
import com.ralvalia.groot.global.device.model.MusicInfo;
import com.ralvalia.groot.global.device.model.RaiseToWakeSetting;
import com.ralvalia.groot.global.device.model.RemindSettings;
import com.ralvalia.groot.global.device.model.RtkWatchFaceBg;
import com.ralvalia.groot.global.device.model.SitAlertSettingInfo;
import com.ralvalia.groot.global.device.model.TransitCard;
import com.ralvalia.groot.global.device.model.WstWatchFace;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialInfo;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.DeviceRunState;
import com.ralvalia.groot.global.model.entity.DeviceUserConfig;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.global.model.entity.WeatherCityInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.ble.Ble;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.StringUtil;
import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.dalmedor.smartcard.terminal.TerminalManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BandDeviceServiceImpl implements BleService<BandBleDevice> {

    /**
     * Holds the class's simple name. It is used as the log tag only in buildDevice; the other
     * methods log under fixed tags such as groot-ble and groot-wear.
     */
    public final String logTag = getClass().getSimpleName();

    /**
     * The secure element's answer to an APDU is the band's answer payload as it is.
     */
    private static final PbApiParser<ByteString> APDU_ANSWER = new PbApiParser<ByteString>() {
        @Override
        public ByteString parse(ByteString data) {
            // ByteString is immutable, so the same instance is handed back without copying. The
            // two APDU methods turn it into a byte array only at the end, after the wait.
            return data;
        }
    };

    /**
     * Guards init per instance. The first call sets it, and every later call returns before
     * touching the listener or starting Ble again.
     */
    public boolean initialized;

    /**
     * Device found by the latest checkCurrentDevice call. The band operations read its BLE manager
     * only after that check passes. When no listener is set, it keeps whatever an earlier call
     * stored.
     */
    public WearDevice wearDevice;

    /**
     * Supplies the current device to checkCurrentDevice on every call. It stays null until init
     * runs, and while it is null checkCurrentDevice cannot refresh wearDevice.
     */
    public OnCurrentDeviceListener<BandBleDevice> deviceListener;

    /**
     * Stores the listener, starts the BLE library with the application context, then sets up the
     * environment. A repeated call keeps the first listener, because the flag check returns before
     * the assignment.
     */
    @Override
    public void init(OnCurrentDeviceListener<BandBleDevice> deviceListener) {
        if (initialized) {
            return;
        }
        // Set before the steps below, so init is not retried on this instance even when one of
        // those steps throws.
        initialized = true;

        Logger.logInfo("groot-wear", "BandDeviceService.init");
        this.deviceListener = deviceListener;
        // Ble.init and initEnvironment both receive AppRuntime.application, so the band stack and
        // the card setup share the same application context.
        Ble.init(AppRuntime.application);
        this.initEnvironment(AppRuntime.application);
    }

    /**
     * Clears TransitManager state, then reports success. An exception thrown while clearing is
     * logged with its stack text, and its message is passed to the callback as an Error. A null
     * callback is accepted on both paths. The current device and the listener are left as they
     * are.
     */
    @Override
    public void release(AsyncCallback<Void, Error> callback) {
        try {
            TransitManager.getInstance().clear();
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        } catch (Exception e) {
            Logger.logError("groot-wear", "release Exception:" + ExceptionUtils.getStackMessage(e));
            if (callback != null) {
                callback.sendFailureMessage(new Error(e.getMessage()));
            }
        }
    }

    /**
     * Gate used by every band operation in this class. It returns true only when a device exists
     * and reports isConnected. While a listener is set, wearDevice is replaced on each call, so a
     * listener that returns null clears it. When it returns false, a non-null callback gets
     * exactly one failure message, so the caller can simply skip its work without sending a second
     * one.
     */
    public boolean checkCurrentDevice(AsyncCallback<?, Error> callback) {
        if (deviceListener != null) {
            BandBleDevice bandBleDevice = deviceListener.getDevice();
            wearDevice = bandBleDevice != null ? bandBleDevice.getDevice() : null;
        }
        // Covers both a listener with no device and a BandBleDevice whose getDevice returned null.
        // Both give the same "is null" error.
        if (wearDevice == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("WearBleService.checkCurrentDevice currentDevice is null"));
            }
            return false;
        }
        // A device that exists but is disconnected gets its own error text, so the two failures
        // can be told apart in callbacks and logs.
        if (!wearDevice.isConnected()) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("WearBleService.checkCurrentDevice currentDevice is not connected"));
            }
            return false;
        }
        return wearDevice != null;
    }

    /**
     * Configures EnvironmentConfig, makes the server_staging marker file match the staging flag,
     * then initialises TerminalManager and CardConfigManager with the same context. init calls it
     * once, after Ble.init.
     */
    public final void initEnvironment(Context context) {
        EnvironmentConfig.initialize(context, "YOUR_MI_APP_ID");

        // The flag set here decides, below, whether the server_staging marker file is created or
        // deleted.
        EnvironmentConfig.setStaging(false);
        File file = new File(SDCard.getExternalFilesDir(context, "norlatix"));
        // mkdirs also creates any missing parent folders. When the folder already exists, nothing
        // happens.
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(file, "server_staging");
        try {
            // createNewFile returns false when the file already exists, and delete returns false
            // when the file is missing. A logged success of false can therefore just mean the
            // marker was already in the wanted state.
            boolean success = EnvironmentConfig.isStaging() ? file1.createNewFile() : file1.delete();
            LogUtils.i("set staging:" + EnvironmentConfig.isStaging() + " success:" + success);
        } catch (IOException e) {
            LogUtils.e("set staging:" + EnvironmentConfig.isStaging() + " failed!", e);
        }
        TerminalManager.getInstance().init(context);
        CardConfigManager.getInstance().init(context);
    }

    /**
     * Tells the band whether the app entered or left the foreground, using an empty parameter
     * message of the matching type. No parser is passed, because the result is Void. This request
     * passes 5000L, where the other requests in this class pass 20000L.
     */
    @Override
    public void appForeground(boolean enter, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.appForeground:" + (enter ? "enter" : "exit"));
            if (enter) {
                // Both parameter messages are built with no fields set. Only the command constant
                // tells enter and exit apart on the wire.
                PBPhoneApp.AppForegroundEnterParam enterParam = PBPhoneApp.AppForegroundEnterParam.newBuilder().build();
                PbApi.sendRequest(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_APP_FOREGROUND_ENTER
                        , enterParam.toByteArray()
                        , Crypto.CRYPTO.RC4
                        , 5000L
                        , null
                        , resultCallback);
            } else {
                PBPhoneApp.AppForegroundExitParam exitParam = PBPhoneApp.AppForegroundExitParam.newBuilder().build();
                PbApi.sendRequest(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_APP_FOREGROUND_EXIT
                        , exitParam.toByteArray()
                        , Crypto.CRYPTO.RC4
                        , 5000L
                        , null
                        , resultCallback);
            }
        }
    }

    /**
     * Creates a new BandBleDevice of type BAND. When a device is passed, it copies the identity,
     * firmware, MTU, token and binding fields from it, then stamps the signed-in account's uid.
     * The passed device is not modified. With null input, the result carries only the type and,
     * when available, the uid.
     */
    @Override
    public Device buildDevice(Device bleDevice) {
        BandBleDevice watchBleDevice = new BandBleDevice();
        watchBleDevice.setType(Device.Type.BAND);
        if (bleDevice != null) {
            watchBleDevice.setDid(bleDevice.getDid());
            watchBleDevice.setName(bleDevice.getName());
            watchBleDevice.setMac(bleDevice.getMac());
            watchBleDevice.setPid(bleDevice.getPid());
            watchBleDevice.setFwVer(bleDevice.getFwVer());
            watchBleDevice.setModel(bleDevice.getModel());
            watchBleDevice.setMtu(bleDevice.getMtu());
            watchBleDevice.setMiPid(bleDevice.getMiPid());
            watchBleDevice.setOpenMtu(bleDevice.isOpenMtu());
            watchBleDevice.setToken(bleDevice.getToken());
            watchBleDevice.setDeviceBindMi(bleDevice.isDeviceBindMi());
        }
        // The user service and its account info may each be missing. In that case the uid keeps
        // the new object's default value.
        UserService userService = ModuleManager.getInstance().getUserService();
        if (userService != null) {
            AccountInfo accountInfo = userService.getAccountInfo();
            if (accountInfo != null) {
                watchBleDevice.setUid(accountInfo.getUid());
            }
        }
        Logger.logInfo(logTag, "buildDevice watchBleDevice=" + watchBleDevice.toString());
        return watchBleDevice;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.WEAR;
    }

    @Override
    public int getDeviceModel() {
        // Fixed model number for this service. Nothing here reads it from the connected device.
        return 1;
    }

    /**
     * Defers to the BleService default. No device check runs here, so the outcome does not depend
     * on a band being connected.
     */
    @Override
    public void setUserInfo(PersonProfile.Profile profile, AsyncCallback callback) {
        BleService.super.setUserInfo(profile, callback);
    }

    /**
     * Writes HEALTH_TARGET_STEP as a HealthTargetStepPropVal nested inside a PropSetParam. The
     * step is cached only after the band confirms, so a failed write leaves the previous cached
     * value for getTargetStep.
     */
    @Override
    public void setTargetStep(int targetStep, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setTargetStep targetStep:" + targetStep);
            PBProperty.PropSetParam.Builder propSetParam = PBProperty.PropSetParam.newBuilder()
                    .setPropId(PBProperty.PROP_ID.HEALTH_TARGET_STEP)
                    .setPropVal(PBProperty.HealthTargetStepPropVal.newBuilder()
                            .setStep(targetStep)
                            .build().toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propSetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    // Stored as a decimal string so that getTargetStep can read it back with
                    // Integer.parseInt. A target of 8000 is cached as "8000".
                    CacheManager.getInstance().putString("key_target_step", Integer.toString(targetStep));
                    if (resultCallback != null) {
                        resultCallback.sendSuccessMessage(result);
                    }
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
     * Gives the caller the cached step through onCache before the request goes out, then the
     * result of the PROP_GET, which also refreshes the cache. With no cached value, only the
     * request's outcome follows. This file writes the key only through Integer.toString, so
     * parseInt gets a number.
     */
    @Override
    public void getTargetStep(AsyncCallback<Integer, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getTargetStep");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_target_step");
                if (!TextUtils.isEmpty(caches)) {
                    resultCallback.onCache(Integer.parseInt(caches));
                }
            }
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.HEALTH_TARGET_STEP);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Integer>() {
                        @Override
                        public Integer parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            // The PropGetResult holds one bytes value per requested id, in request
                            // order. Index 0 is the step. getPropVal(0) throws
                            // IndexOutOfBoundsException if the reply has no values.
                            PBProperty.HealthTargetStepPropVal step = PBProperty.HealthTargetStepPropVal.parseFrom(propGetResult.getPropVal(0));
                            // The cache is refreshed inside the parser, as soon as the bytes
                            // decode and before the callback receives the number.
                            CacheManager.getInstance().putString("key_target_step", Integer.toString(step.getStep()));
                            return step.getStep();
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Answers with a fixed 300, without checking for a device or sending anything. Nothing passed
     * to setTargetCalories is read here.
     */
    @Override
    public void getTargetCalories(AsyncCallback<Integer, Error> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onSuccess(300);
        }
    }

    /**
     * Defers to the BleService default, so the band's stored calorie target is not written by this
     * class.
     */
    @Override
    public void setTargetCalories(int targetCalories, AsyncCallback resultCallback) {
        BleService.super.setTargetCalories(targetCalories, resultCallback);
    }

    @Override
    public void setTargetSportTime(int targetSportTime, AsyncCallback resultCallback) {
        BleService.super.setTargetSportTime(targetSportTime, resultCallback);
    }

    /**
     * Fixed 30 minutes, not read from the band. Like getTargetCalories, it skips
     * checkCurrentDevice, so it answers even when no device is connected.
     */
    @Override
    public void getTargetSportTime(AsyncCallback<Integer, Error> resultCallback) {
        if (resultCallback != null) {
            resultCallback.onSuccess(30);
        }
    }

    /**
     * The unit, user config and target sport time calls defer to the BleService defaults. This
     * class adds no device traffic for them.
     */
    @Override
    public void setUnitSetting(int distance, int temperature, int twelveHour, AsyncCallback callback) {
        BleService.super.setUnitSetting(distance, temperature, twelveHour, callback);
    }

    @Override
    public void setUserConfig(DeviceUserConfig deviceUserConfig, AsyncCallback callback) {
        BleService.super.setUserConfig(deviceUserConfig, callback);
    }

    @Override
    public DeviceUserConfig getUserConfig() {
        return BleService.super.getUserConfig();
    }

    /**
     * Hands the connected device, the file description and the caller's callback to the
     * RepairManager singleton. The transfer and its result reporting happen there.
     */
    @Override
    public void repairResource(RepairFileInfo repairFileInfo, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            RepairManager.getInstance().startSyncData(wearDevice, repairFileInfo, resultCallback);
        }
    }

    /**
     * The surface list, app visibility, event and background calls below defer to BleService
     * defaults. The band surface calls of this class are the DEV_SURFACE ones further down.
     */
    @Override
    public void setDeviceWatchSurfaceList(List list, int surfaceId, AsyncCallback callback) {
        BleService.super.setDeviceWatchSurfaceList(list, surfaceId, callback);
    }

    @Override
    public void setAppListInvisible(List list, AsyncCallback callback) {
        BleService.super.setAppListInvisible(list, callback);
    }

    @Override
    public void sendEvent(DeviceEvent deviceEvent, AsyncCallback callback) {
        BleService.super.sendEvent(deviceEvent, callback);
    }

    @Override
    public void setRtkWatchFaceBackground(RtkWatchFaceBg rtkWatchFaceBg, AsyncCallback callback) {
        BleService.super.setRtkWatchFaceBackground(rtkWatchFaceBg, callback);
    }

    /**
     * Starts the raw log stream with no payload, using sendWithoutResponse. That call takes no
     * parser and no long argument, unlike sendRequest. stopGetRawDataOnline sends the matching
     * stop command the same way.
     */
    @Override
    public void startGetRawDataOnline(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startGetRawDataOnline");
            PbApi.sendWithoutResponse(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_LOG_RAW_ONLINE_START
                    , null
                    , Crypto.CRYPTO.RC4
                    , resultCallback);
        }
    }

    @Override
    public void stopGetRawDataOnline(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.stopGetRawDataOnline");
            PbApi.sendWithoutResponse(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_LOG_RAW_ONLINE_STOP
                    , null
                    , Crypto.CRYPTO.RC4
                    , resultCallback);
        }
    }

    /**
     * The audio and voice stream calls defer to the BleService defaults. No band command is sent
     * from this class for them.
     */
    @Override
    public void startAudioOnline(AsyncCallback resultCallback) {
        BleService.super.startAudioOnline(resultCallback);
    }

    @Override
    public void startVoiceRawOnline(AsyncCallback resultCallback) {
        BleService.super.startVoiceRawOnline(resultCallback);
    }

    @Override
    public void stopAudioOnline(AsyncCallback resultCallback) {
        BleService.super.stopAudioOnline(resultCallback);
    }

    /**
     * Requests the run state with an empty payload. Only mainState is copied from the reply into a
     * new DeviceRunState.
     */
    @Override
    public void getDeviceRunState(AsyncCallback<DeviceRunState, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDeviceRunState");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_GET_DEV_RUN_STATE
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<DeviceRunState>() {
                        @Override
                        public DeviceRunState parse(ByteString bytes) throws InvalidProtocolBufferException {
                            DeviceRunState deviceRunState;
                            PBDevice.DeviceRunState runState = PBDevice.DeviceRunState.parseFrom(bytes);
                            deviceRunState = new DeviceRunState();
                            deviceRunState.setMainState(runState.getMainState());
                            return deviceRunState;
                        }
                    }
                    , resultCallback);
        }
    }

    @Override
    public void stopVoiceRawOnline(AsyncCallback resultCallback) {
        BleService.super.stopVoiceRawOnline(resultCallback);
    }

    /**
     * Binding runs in the BindManager singleton. This method only passes it the device with its
     * MAC, the getMiPid value and the firmware version, all read from the current device.
     */
    @Override
    public void startBindMi(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startBindMi");
            BindManager.getInstance().startBindMi(this.wearDevice
                    , wearDevice.getMac()
                    , wearDevice.getMiPid()
                    , wearDevice.getFwVer()
                    , resultCallback);
        }
    }

    /**
     * Reads did, firmware, model and uid straight from the reply. The raw MAC bytes are rendered
     * as a hex string through StringUtil, so the MAC seen here is text, not bytes. No cache is
     * involved.
     */
    @Override
    public void getDeviceInfo(AsyncCallback<DeviceInfo, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDeviceInfo");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_GET_DEV_INFO
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<DeviceInfo>() {
                        @Override
                        public DeviceInfo parse(ByteString bytes) throws InvalidProtocolBufferException {
                            DeviceInfo deviceInfo;
                            PBDevice.DeviceInfo pbDeviceInfo = PBDevice.DeviceInfo.parseFrom(bytes);
                            deviceInfo = new DeviceInfo();
                            deviceInfo.setDid(pbDeviceInfo.getDid());
                            deviceInfo.setFwVer(pbDeviceInfo.getFwVer());
                            deviceInfo.setMac(StringUtil.bytesToHexString(pbDeviceInfo.getMac().toByteArray()));
                            deviceInfo.setModel(pbDeviceInfo.getModel());
                            deviceInfo.setUid(pbDeviceInfo.getUid());
                            return deviceInfo;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Sent with Crypto.CRYPTO.OPEN rather than RC4, like the gate list, transit list and SE
     * activation calls. Copies every status field into a fluent DeviceStatus.
     */
    @Override
    public void getDeviceStatus(AsyncCallback<DeviceStatus, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDeviceStatus");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_GET_DEV_STATUS
                    , null
                    , Crypto.CRYPTO.OPEN
                    , 20000L
                    , new PbApiParser<DeviceStatus>() {
                        @Override
                        public DeviceStatus parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBDevice.DeviceStatus status = PBDevice.DeviceStatus.parseFrom(bytes);
                            // checkStatus and deviceMtu are optional in the reply and fall back to
                            // 0 when absent, so an absent value and an explicit 0 look the same to
                            // the caller.
                            return new DeviceStatus()
                                    .setDid(status.getDid())
                                    .setSeActivateStatus(status.getSeActivateStatus())
                                    .setRalvaliaCertActivateStatus(status.getRalvaliaCertActivateStatus())
                                    .setMiCertActivateStatus(status.getMiCertActivateStatus())
                                    .setRalvaliaBindStatus(status.getRalvaliaBindStatus())
                                    .setMiBindStatus(status.getMiBindStatus())
                                    .setPbMax(status.getPbMax())
                                    .setBleConnInterval(status.getBleConnInterval())
                                    .setFwVer(status.getFwVer())
                                    .setMiDid(status.getMiDid())
                                    .setAcceptSecSuite(status.getAcceptSecSuiteList())
                                    .setRalvaliaUid(status.getRalvaliaUid())
                                    .setCheckStatus(status.hasCheckStatus() ? status.getCheckStatus() : 0)
                                    .setDeviceMtu(status.hasDeviceMtu() ? status.getDeviceMtu() : 0);
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Fetches steps, calories, distance, last heart rate, battery and, when Compat allows, the BLE
     * config in one PROP_GET. The results go into the shared AppRuntime.devicePropValue rather
     * than to the callback, which is typed Void. The parser reads by position and expects the
     * reply in request order: 0 steps, 1 calories, 2 distance, 3 heart rate, 4 power, 5 BLE
     * config.
     */
    @Override
    public void getDeviceActivities(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDevicePropValue");
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder();
            propGetParam.addPropId(PBProperty.PROP_ID.SPORT_PEDO_CURRENT_STEPS);
            propGetParam.addPropId(PBProperty.PROP_ID.HEALTH_CURRENT_CALORIES);
            propGetParam.addPropId(PBProperty.PROP_ID.HEALTH_CURRENT_DISTANCE);
            propGetParam.addPropId(PBProperty.PROP_ID.HEALTH_LAST_HEART_RATE);
            propGetParam.addPropId(PBProperty.PROP_ID.DEVICE_REMAINING_POWER);
            // Adds index 5 only when this Compat check passes. The parser repeats the same check
            // before reading index 5, so both sides use the same number of values.
            if (Compat.isSupported("mi_unlock", wearDevice.getPid(), wearDevice.getFwVer())) {
                propGetParam.addPropId(PBProperty.PROP_ID.DEVICE_SETTING_BLE_CFG);
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Void>() {
                        @Override
                        public Void parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            // These writes go to a single object shared across the app.
                            // getDeviceRemainingPower and getDeviceBleCfgSetting later offer parts
                            // of it as cached answers.
                            AppRuntime.devicePropValue.setStep(PBProperty.SportPedoCurrentStepsPropVal.parseFrom(propGetResult.getPropVal(0))
                                    .getSteps());
                            AppRuntime.devicePropValue.setCalories(PBProperty.HealthCurrentCaloriesPropVal.parseFrom(propGetResult.getPropVal(1))
                                    .getCal());
                            AppRuntime.devicePropValue.setDistance(PBProperty.HealthCurrentDistancePropVal.parseFrom(propGetResult.getPropVal(2))
                                    .getDis());
                            // The heart rate value carries both the reading and its time. Both are
                            // copied into a HealthHeartRate before it is stored.
                            PBProperty.HealthLastHeartRatePropVal lastHeartRate = PBProperty.HealthLastHeartRatePropVal.parseFrom(propGetResult.getPropVal(3));
                            DevicePropValue.HealthHeartRate healthHeartRate = new DevicePropValue.HealthHeartRate();
                            healthHeartRate.setLastHeartRate(lastHeartRate.getRate());
                            healthHeartRate.setTime(lastHeartRate.getTime());
                            AppRuntime.devicePropValue.setLastHeartRate(healthHeartRate);
                            AppRuntime.devicePropValue.setPower(PBProperty.DeviceRemainingPowerPropVal.parseFrom(propGetResult.getPropVal(4))
                                    .getPower());
                            // Records when the phone parsed the reply, in milliseconds since the
                            // epoch, not a time reported by the band.
                            AppRuntime.devicePropValue.setUpdateTime(System.currentTimeMillis());
                            if (Compat.isSupported("mi_unlock", wearDevice.getPid(), wearDevice.getFwVer())) {
                                AppRuntime.devicePropValue.setMiPcEnabled(PBProperty.DeviceBleCfg.parseFrom(propGetResult.getPropVal(5))
                                        .getIsMiPcEnabled());
                            }
                            return null;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Passes the device and the callback to the DevLogManager singleton, which decides what the
     * Integer result carries.
     */
    @Override
    public void getDeviceLogFile(AsyncCallback<Integer, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDeviceLogFile");
            DevLogManager.getInstance().startDevLog(wearDevice, resultCallback);
        }
    }

    /**
     * Sends the restart command with no payload and no parser. The callback only reports how the
     * request ended.
     */
    @Override
    public void reboot(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_RESTART_DEVICE
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    @Override
    public void setSportList(List list, AsyncCallback callback) {
        BleService.super.setSportList(list, callback);
    }

    @Override
    public void getSportList(AsyncCallback callback) {
        BleService.super.getSportList(callback);
    }

    /**
     * Reads DEVICE_SETTING_LANGUAGE and maps it onto DeviceLanguage. Nothing is cached for this
     * setting.
     */
    @Override
    public void getDeviceLanguage(AsyncCallback<DeviceLanguage, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDeviceLanguageType");
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.DEVICE_SETTING_LANGUAGE);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<DeviceLanguage>() {
                        @Override
                        public DeviceLanguage parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.LanguageParamPropVal languageParam = PBProperty.LanguageParamPropVal.parseFrom(propGetResult.getPropVal(0));
                            // Starts from CHINESE, so any language type outside the three cases
                            // below also yields CHINESE.
                            DeviceLanguage type = DeviceLanguage.CHINESE;
                            switch (languageParam.getType()) {
                                case CHINESE:
                                    type = DeviceLanguage.CHINESE;
                                    break;
                                case ENGLISH:
                                    type = DeviceLanguage.ENGLISH;
                                    break;
                                case TAIWAN:
                                    type = DeviceLanguage.TAIWAN;
                                    break;
                            }
                            return type;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Reduces a Locale to three band values using its language and country. zh with country TW
     * gives TAIWAN, any other zh locale such as zh_CN or zh_HK gives CHINESE, en with any country
     * gives ENGLISH, and every other language, for example fr_FR, falls back to CHINESE. A null
     * locale throws at getLanguage.
     */
    @Override
    public void setDeviceLanguage(Locale locale, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            PBProperty.LanguageParamPropVal.Builder languageParam = PBProperty.LanguageParamPropVal.newBuilder();
            if (TextUtils.equals(locale.getLanguage(), Locale.CHINESE.getLanguage())) {
                // Locale.TRADITIONAL_CHINESE has country TW, so this matches zh_TW and not zh_HK.
                if (TextUtils.equals(locale.getCountry(), Locale.TRADITIONAL_CHINESE.getCountry())) {
                    languageParam.setType(PBProperty.LanguageParamPropVal.LANG_TYPE.TAIWAN);
                } else {
                    languageParam.setType(PBProperty.LanguageParamPropVal.LANG_TYPE.CHINESE);
                }
            } else if (TextUtils.equals(locale.getLanguage(), Locale.ENGLISH.getLanguage())) {
                languageParam.setType(PBProperty.LanguageParamPropVal.LANG_TYPE.ENGLISH);
            } else {
                languageParam.setType(PBProperty.LanguageParamPropVal.LANG_TYPE.CHINESE);
            }

            Logger.logInfo("groot-ble", "BleService.setDeviceLanguageType:" + languageParam.getType());
            PBProperty.PropSetParam.Builder propSetParam = PBProperty.PropSetParam.newBuilder();
            propSetParam.setPropId(PBProperty.PROP_ID.DEVICE_SETTING_LANGUAGE);
            propSetParam.setPropVal(languageParam.build().toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propSetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    @Override
    public void getSwitchSetting(AsyncCallback callback) {
        BleService.super.getSwitchSetting(callback);
    }

    @Override
    public void setSwitchSetting(List list, AsyncCallback callback) {
        BleService.super.setSwitchSetting(list, callback);
    }

    @Override
    public void getTodayReport(AsyncCallback callback) {
        BleService.super.getTodayReport(callback);
    }

    @Override
    public void setTodayReport(List list, AsyncCallback callback) {
        BleService.super.setTodayReport(list, callback);
    }

    /**
     * Starts the OTA transfer for the current device in the OtaManager singleton. cancelFirmware
     * stops it through the same singleton.
     */
    @Override
    public void updateFirmware(final FirmwareUpdateInfo firmwareUpdateInfo, final AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            OtaManager.getInstance().startSyncData(wearDevice, firmwareUpdateInfo, resultCallback);
        }
    }

    /**
     * Runs the same device check, so a cancel issued after the link dropped fails at the check
     * instead of reaching OtaManager.
     */
    @Override
    public void cancelFirmware(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            OtaManager.getInstance().stopOta(resultCallback);
        }
    }

    /**
     * Offers the last known battery level from AppRuntime.devicePropValue as a cached answer, but
     * only when it is above 0, so a stored 0 counts as unknown. The reply then overwrites that
     * shared value, which getDeviceActivities also writes.
     */
    @Override
    public void getDeviceRemainingPower(AsyncCallback<Integer, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDeviceRemainingPower");
            if (AppRuntime.devicePropValue != null && AppRuntime.devicePropValue.getPower() > 0) {
                if (resultCallback != null) {
                    resultCallback.sendCacheMessage(AppRuntime.devicePropValue.getPower());
                }
            }
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.DEVICE_REMAINING_POWER);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Integer>() {
                        @Override
                        public Integer parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.DeviceRemainingPowerPropVal power = PBProperty.DeviceRemainingPowerPropVal.parseFrom(propGetResult.getPropVal(0));
                            // The value written here is the one the next call offers as its cached
                            // answer.
                            AppRuntime.devicePropValue.setPower(power.getPower());
                            return power.getPower();
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Reads the sit alert and the goal reminder in one request: value 0 is the sit alert, value 1
     * the goal switch, matching request order. The combined result is cached as JSON under
     * key_event_remind, a key that only this method reads and writes. The single-setting methods
     * below use their own keys.
     */
    @Override
    public void getDeviceRemindSettings(AsyncCallback<RemindSettings, Error> callback) {
        if (checkCurrentDevice(callback)) {
            if (callback != null) {
                String caches = CacheManager.getInstance().getString("key_event_remind");
                if (!TextUtils.isEmpty(caches)) {
                    RemindSettings remindSettings = GSON.fromJson(caches, RemindSettings.class);
                    callback.onCache(remindSettings);
                }
            }
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.HEALTH_SETTING_SIT_ALERT)
                    .addPropId(PBProperty.PROP_ID.HEALTH_SETTING_GOAL_REMIND);
            Logger.logInfo("groot-ble", "BleService.getProps");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<RemindSettings>() {
                        @Override
                        public RemindSettings parse(ByteString bytes) throws InvalidProtocolBufferException {
                            try {
                                PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                                PBProperty.HealthSettingSitAlertPropVal alert = PBProperty.HealthSettingSitAlertPropVal.parseFrom(propGetResult.getPropVal(0));
                                SitAlertSettingInfo sitAlertSettingInfo = new SitAlertSettingInfo();
                                sitAlertSettingInfo.setStartTimeHour(alert.getStartTimeHour());
                                sitAlertSettingInfo.setStartTimeMinute(alert.getStartTimeMinute());
                                sitAlertSettingInfo.setEndTimeHour(alert.getEndTimeHour());
                                sitAlertSettingInfo.setEndTimeMinute(alert.getEndTimeMinute());
                                sitAlertSettingInfo.setEndTimeMinute(alert.getEndTimeMinute());
                                // No enable field is read. The window itself encodes the switch:
                                // 00:00 to 00:00 means off, and any other window, such as 09:00 to
                                // 18:00, means on. setSitRemindSetting writes that all-zero window
                                // to switch the alert off.
                                boolean enable = (sitAlertSettingInfo.getStartTimeHour() == 0 && sitAlertSettingInfo.getStartTimeMinute() == 0
                                        && sitAlertSettingInfo.getEndTimeHour() == 0 && sitAlertSettingInfo.getEndTimeMinute() == 0) ? false : true;
                                sitAlertSettingInfo.setEnable(enable);
                                // The forbid window fields are optional. Each is copied only when
                                // the reply has it; otherwise SitAlertSettingInfo keeps its own
                                // default.
                                if (alert.hasForbidStartTimeHour()) {
                                    sitAlertSettingInfo.setForbidStartTimeHour(alert.getForbidStartTimeHour());
                                }
                                if (alert.hasForbidStartTimeMinute()) {
                                    sitAlertSettingInfo.setForbidStartTimeMinute(alert.getForbidStartTimeMinute());
                                }
                                if (alert.hasForbidEndTimeHour()) {
                                    sitAlertSettingInfo.setForbidEndTimeHour(alert.getForbidEndTimeHour());
                                }
                                if (alert.hasForbidEndTimeMinute()) {
                                    sitAlertSettingInfo.setForbidEndTimeMinute(alert.getForbidEndTimeMinute());
                                }

                                PBProperty.DeviceSettingGoalRemindPropVal reachGoal = PBProperty.DeviceSettingGoalRemindPropVal.parseFrom(propGetResult.getPropVal(1));

                                RemindSettings remindSettings = new RemindSettings();
                                remindSettings.setSitAlertSettingInfo(sitAlertSettingInfo);
                                // enable is an int on the wire and only 1 counts as on, so a value
                                // such as 2 reads as off.
                                remindSettings.setReachGoal(reachGoal.getEnable() == 1);

                                CacheManager.getInstance().putString("key_event_remind", GSON.toJson(remindSettings));
                                return remindSettings;
                            } catch (InvalidProtocolBufferException e) {
                                throw e;
                            }
                        }
                    }
                    , callback);
        }
    }

    /**
     * Returns the band's app ids in the order the band lists them. They are cached as a JSON
     * integer list under key_app_sort, which setDeviceAppList also writes after a successful set.
     */
    @Override
    public void getDeviceAppList(AsyncCallback<List<Integer>, Error> resultCallback) {
        Logger.logInfo("groot-wear", "BleService.getDeviceAppList");
        if (checkCurrentDevice(resultCallback)) {
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_app_sort");
                if (!TextUtils.isEmpty(caches)) {
                    List<Integer> integers = GSON.fromJsonList(caches, Integer.class);
                    resultCallback.onCache(integers);
                }
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_APP_GET_LIST
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<List<Integer>>() {
                        @Override
                        public List<Integer> parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBDevApp.DevAppList result = PBDevApp.DevAppList.parseFrom(bytes);
                            List<Integer> appSortList = new ArrayList<>();
                            for (PBDevApp.DevAppInfo devAppInfo : result.getDevAppInfosList()) {
                                appSortList.add(devAppInfo.getId());
                            }
                            CacheManager.getInstance().putString("key_app_sort", GSON.toJson(appSortList));
                            return appSortList;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Sends the ids as DevAppInfo entries, in the order of appIds. The list must be non-null, and
     * each element is unboxed, so a null entry throws. Once the band confirms, the caller's list
     * is cached as given under key_app_sort.
     */
    @Override
    public void setDeviceAppList(List<Integer> appIds, final AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setDeviceAppList " + appIds);
            PBDevApp.DevAppList.Builder builder = PBDevApp.DevAppList.newBuilder();
            for (int id : appIds) {
                PBDevApp.DevAppInfo appInfo = PBDevApp.DevAppInfo.newBuilder()
                        .setId(id)
                        .build();
                builder.addDevAppInfos(appInfo);
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_APP_SET_LIST
                    , builder.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            CacheManager.getInstance().putString("key_app_sort", GSON.toJson(appIds));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(result);
                            }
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
     * Writes the unlock type int through PROP_SET. On success it caches the value as a decimal
     * string under key_slide_unlock, the key getUnlockType serves first.
     */
    @Override
    public void setUnlockType(int type, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setUnlockType " + type);
            PBProperty.PropSetParam.Builder propParam = PBProperty.PropSetParam.newBuilder()
                    .setPropId(PBProperty.PROP_ID.DEVICE_SETTING_UNLOCK)
                    .setPropVal(PBProperty.UnlockTypePropVal.newBuilder().setType(type).build().toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            CacheManager.getInstance().putString("key_slide_unlock", Integer.toString(type));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(result);
                            }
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
     * Serves the key_slide_unlock cache, if present, before asking the band. The parser then
     * stores the band's value under the same key as a decimal string.
     */
    @Override
    public void getUnlockType(AsyncCallback<Integer, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getUnlockType");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_slide_unlock");
                if (!TextUtils.isEmpty(caches)) {
                    resultCallback.onCache(Integer.parseInt(caches));
                }
            }
            PBProperty.PropGetParam.Builder propParam = PBProperty.PropGetParam.newBuilder();
            propParam.addPropId(PBProperty.PROP_ID.DEVICE_SETTING_UNLOCK);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Integer>() {
                        @Override
                        public Integer parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult result = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.UnlockTypePropVal unlockType = PBProperty.UnlockTypePropVal.parseFrom(result.getPropVal(0));
                            CacheManager.getInstance().putString("key_slide_unlock", Integer.toString(unlockType.getType()));
                            return unlockType.getType();
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * The cached flag is offered only when it is true, so a stored false never reaches
     * sendCacheMessage and the caller hears only the band's answer. The reply updates the shared
     * flag that getDeviceActivities also fills.
     */
    @Override
    public void getDeviceBleCfgSetting(AsyncCallback<Boolean, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getDeviceBleCfgSetting");
            if (AppRuntime.devicePropValue != null && AppRuntime.devicePropValue.isMiPcEnabled()) {
                if (resultCallback != null) {
                    resultCallback.sendCacheMessage(AppRuntime.devicePropValue.isMiPcEnabled());
                }
            }
            PBProperty.PropGetParam.Builder propParam = PBProperty.PropGetParam.newBuilder();
            propParam.addPropId(PBProperty.PROP_ID.DEVICE_SETTING_BLE_CFG);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Boolean>() {
                        @Override
                        public Boolean parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult result = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.DeviceBleCfg bleCfg = PBProperty.DeviceBleCfg.parseFrom(result.getPropVal(0));
                            AppRuntime.devicePropValue.setMiPcEnabled(bleCfg.getIsMiPcEnabled());
                            return bleCfg.getIsMiPcEnabled();
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Sends the enable flag and peripheralMaxLink together in one DeviceBleCfg. Nothing is cached
     * and AppRuntime.devicePropValue is not updated, so getDeviceBleCfgSetting shows the change
     * only after its next read from the band.
     */
    @Override
    public void setDeviceBleCfgSetting(boolean enable, int peripheralMaxLink, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setDeviceBleCfgSetting enable:" + enable);
            PBProperty.DeviceBleCfg.Builder deviceBleCfgBuilder = PBProperty.DeviceBleCfg.newBuilder();
            deviceBleCfgBuilder.setIsMiPcEnabled(enable);
            deviceBleCfgBuilder.setPeripheralMaxLink(peripheralMaxLink);
            PBProperty.PropSetParam propSetParam = PBProperty.PropSetParam.newBuilder()
                    .setPropId(PBProperty.PROP_ID.DEVICE_SETTING_BLE_CFG)
                    .setPropVal(deviceBleCfgBuilder.build().toByteString())
                    .build();
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propSetParam.toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Every entry in the reply is marked installed and takes isSelected from the band. The list is
     * cached as JSON under key_board_list and served first on the next call.
     */
    @Override
    public void getDeviceSurfaceList(AsyncCallback<List<BoardInfo>, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDeviceSurfaceList");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_board_list");
                if (!TextUtils.isEmpty(caches)) {
                    List<BoardInfo> boardInfo = GSON.fromJsonList(caches, BoardInfo.class);
                    resultCallback.onCache(boardInfo);
                }
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_SURFACE_GET_LIST
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<List<BoardInfo>>() {
                        @Override
                        public List<BoardInfo> parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBSurface.SurfaceList result = PBSurface.SurfaceList.parseFrom(bytes);
                            List<PBSurface.SurfaceInfo> surfaceInfos = result.getSurfaceInfosList();
                            List<BoardInfo> boardInfo = new ArrayList<>();
                            for (PBSurface.SurfaceInfo info : surfaceInfos) {
                                BoardInfo board = new BoardInfo();
                                board.mId = info.getId();
                                board.mIsInstalled = true;
                                board.mIsSelected = info.getIsSelected();
                                boardInfo.add(board);
                            }
                            CacheManager.getInstance().putString("key_board_list", GSON.toJson(boardInfo));
                            return boardInfo;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Opens a surface upload by declaring two resources in order: a json part under a fixed
     * filename, then a bmp part. Each carries the CRC and length the caller computed. Version is
     * fixed at 1.
     */
    @Override
    public void startSurfaceAddStart(int boardId, int jsonCrc, int jsonLen, int bmpCrc, int bmpLen, AsyncCallback<Void, Error> callback) {
        if (checkCurrentDevice(callback)) {
            Logger.logInfo("groot-ble", "BleService.startSurfaceAddStart boardId " + boardId);
            PBSurface.SurfaceAddStartParam.Builder surfaceAddStartParam = PBSurface.SurfaceAddStartParam.newBuilder();
            surfaceAddStartParam.setId(boardId);
            surfaceAddStartParam.setVersion(1);
            PBSurface.SurfaceResource.Builder jsonResource = PBSurface.SurfaceResource.newBuilder();
            jsonResource.setType(PBSurface.surfaceResourceType.json);
            jsonResource.setFilename("Hey+");
            jsonResource.setCrc(jsonCrc);
            jsonResource.setLength(jsonLen);
            surfaceAddStartParam.addResources(jsonResource);
            PBSurface.SurfaceResource.Builder pictureResource = PBSurface.SurfaceResource.newBuilder();
            pictureResource.setType(PBSurface.surfaceResourceType.bmp);
            // The bmp filename depends on boardId: 1 to 9 map to fixed names and 0 maps to
            // s_user_id0.bmp. For example, boardId 3 sends surface_galaxy.bmp. Any other id leaves
            // the filename unset, so that resource goes out with the protobuf default.
            if (boardId == 1) {
                pictureResource.setFilename("surface_01_red_arron.bmp");
            } else if (boardId == 2) {
                pictureResource.setFilename("surface_earth.bmp");
            } else if (boardId == 3) {
                pictureResource.setFilename("surface_galaxy.bmp");
            } else if (boardId == 4) {
                pictureResource.setFilename("surface_colorful.bmp");
            } else if (boardId == 5) {
                pictureResource.setFilename("surface_redcurve.bmp");
            } else if (boardId == 6) {
                pictureResource.setFilename("surface_greencurve.bmp");
            } else if (boardId == 7) {
                pictureResource.setFilename("surface_colorful2.bmp");
            } else if (boardId == 8) {
                pictureResource.setFilename("surface_colorful3.bmp");
            } else if (boardId == 9) {
                pictureResource.setFilename("surface_colorful4.bmp");
            } else if (boardId == 0) {
                pictureResource.setFilename("s_user_id0.bmp");
            }
            pictureResource.setCrc(bmpCrc);
            pictureResource.setLength(bmpLen);
            surfaceAddStartParam.addResources(pictureResource);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_SURFACE_ADD_START
                    , surfaceAddStartParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , callback);
        }
    }

    /**
     * The caller's bytes become the payload as given, with no protobuf message around them.
     */
    @Override
    public void startSurfaceAddData(byte[] data, AsyncCallback<Void, Error> callback) {
        if (checkCurrentDevice(callback)) {
            Logger.logInfo("groot-ble", "BleService.startSurfaceAddData");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_SURFACE_ADD_DATA
                    , data
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , callback);
        }
    }

    /**
     * Deletes the surface whose id is passed. The key_board_list cache is left as it was until
     * getDeviceSurfaceList runs again.
     */
    @Override
    public void deleteDeviceSurface(int surfaceId, AsyncCallback<Void, Error> callback) {
        if (checkCurrentDevice(callback)) {
            Logger.logInfo("groot-ble", "BleService.deleteDeviceSurface " + surfaceId);
            PBSurface.SurfaceDeleteParam.Builder surfaceDeleteParam = PBSurface.SurfaceDeleteParam.newBuilder();
            surfaceDeleteParam.setId(surfaceId);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_SURFACE_DELETE
                    , surfaceDeleteParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , callback);
        }
    }

    /**
     * Selects the current surface with DEV_SURFACE_SET_CURRENT. The id is carried in a
     * SurfaceDeleteParam built the same way as in deleteDeviceSurface; only the command differs.
     */
    @Override
    public void setDeviceSurface(int boardId, AsyncCallback<Void, Error> callback) {
        if (checkCurrentDevice(callback)) {
            Logger.logInfo("groot-ble", "BleService.saveDeviceSurface " + boardId);
            PBSurface.SurfaceDeleteParam.Builder surfaceDeleteParam = PBSurface.SurfaceDeleteParam.newBuilder();
            surfaceDeleteParam.setId(boardId);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_SURFACE_SET_CURRENT
                    , surfaceDeleteParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , callback);
        }
    }

    /**
     * The watch-style surface list and install calls, and the sport and unit getters, defer to
     * BleService defaults.
     */
    @Override
    public void getDeviceWatchSurfaceList(AsyncCallback callback) {
        BleService.super.getDeviceWatchSurfaceList(callback);
    }

    @Override
    public void getDeviceWatchSurfaceList(boolean showNotInstallDial, AsyncCallback callback) {
        BleService.super.getDeviceWatchSurfaceList(showNotInstallDial, callback);
    }

    @Override
    public void installDeviceSurface(DeviceDialInfo info, AsyncCallback callback) {
        BleService.super.installDeviceSurface(info, callback);
    }

    @Override
    public void getSupportSportList(AsyncCallback callback) {
        BleService.super.getSupportSportList(callback);
    }

    @Override
    public void getUnitSetting(AsyncCallback callback) {
        BleService.super.getUnitSetting(callback);
    }

    /**
     * Sends the city id and name pairs in list order. On success, the caller's list is cached as
     * JSON under key_weather_list, the key getDeviceWeatherList serves first. A null list throws
     * when the loop starts.
     */
    @Override
    public void setDeviceWeatherList(List<WeatherCityInfo> weatherCityInfoList, final AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.setDeviceWeatherList weatherCityInfoList:" + GSON.toJson(weatherCityInfoList));
            PBWeather.WeatherCityList.Builder weatherCityListBuilder = PBWeather.WeatherCityList.newBuilder();
            for (WeatherCityInfo weatherCityInfo : weatherCityInfoList) {
                weatherCityListBuilder.addCityItems(PBWeather.WeatherCityItem.newBuilder()
                        .setCityId(weatherCityInfo.getCityId())
                        .setCityName(weatherCityInfo.getCityName())
                        .build());
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_WEATHER_SET_CITY_LIST
                    , weatherCityListBuilder.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            CacheManager.getInstance().putString("key_weather_list", GSON.toJson(weatherCityInfoList));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(result);
                            }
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
     * Serves the cached city list, then rebuilds the list from the band's reply and stores that
     * rebuilt list as the new cache, so the cache follows the band rather than the last set.
     */
    @Override
    public void getDeviceWeatherList(AsyncCallback<List<WeatherCityInfo>, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getDeviceWeatherList");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_weather_list");
                if (!TextUtils.isEmpty(caches)) {
                    List<WeatherCityInfo> weatherCityInfos = GSON.fromJsonList(caches, WeatherCityInfo.class);
                    resultCallback.onCache(weatherCityInfos);
                }
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_WEATHER_GET_CITY_LIST
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<List<WeatherCityInfo>>() {
                        @Override
                        public List<WeatherCityInfo> parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBWeather.WeatherCityList weatherCityList = PBWeather.WeatherCityList.parseFrom(bytes);
                            List<PBWeather.WeatherCityItem> cityInfo = weatherCityList.getCityItemsList();
                            List<WeatherCityInfo> weatherCityInfos = new ArrayList<>();
                            int size = cityInfo.size();
                            for (int i = 0; i < size; i++) {
                                PBWeather.WeatherCityItem cityItem = cityInfo.get(i);
                                WeatherCityInfo cityItemInfo = new WeatherCityInfo();
                                cityItemInfo.setCityId(cityItem.getCityId());
                                cityItemInfo.setCityName(cityItem.getCityName());
                                weatherCityInfos.add(cityItemInfo);
                            }
                            CacheManager.getInstance().putString("key_weather_list", GSON.toJson(weatherCityInfos));
                            return weatherCityInfos;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Weather info, watch face layout, heart rate detection and drink water settings defer to
     * BleService defaults. The auto heart rate calls further down are the ones that talk to the
     * band.
     */
    @Override
    public void updateWeatherInfo(WatchWeatherInfo watchWeatherInfo, AsyncCallback callback) {
        BleService.super.updateWeatherInfo(watchWeatherInfo, callback);
    }

    @Override
    public void setWatchFaceLayout(WstWatchFace wstWatchFace, AsyncCallback resultCallback) {
        BleService.super.setWatchFaceLayout(wstWatchFace, resultCallback);
    }

    @Override
    public void setHearRateDetectionInfo(HeartRateSetting heartRateSetting, AsyncCallback callback) {
        BleService.super.setHearRateDetectionInfo(heartRateSetting, callback);
    }

    @Override
    public void getHearRateDetectionInfo(AsyncCallback callback) {
        BleService.super.getHearRateDetectionInfo(callback);
    }

    @Override
    public void setDrinkWaterRemindSetting(DrinkWaterRemindSetting drinkWaterRemindSetting, AsyncCallback callback) {
        BleService.super.setDrinkWaterRemindSetting(drinkWaterRemindSetting, callback);
    }

    @Override
    public void getDrinkWaterRemindSetting(AsyncCallback callback) {
        BleService.super.getDrinkWaterRemindSetting(callback);
    }

    /**
     * Encodes the boolean as 1 or 0. getCardSwipingSetting decodes only 1 as true. Nothing is
     * cached for this setting.
     */
    @Override
    public void setCardSwipingSetting(boolean show, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.setCardSwipingSetting enable:" + show);
            PBProperty.PropSetParam.Builder setParam = PBProperty.PropSetParam.newBuilder();
            setParam.setPropId(PBProperty.PROP_ID.DEVICE_SETTING_CARD_SWIPING);
            setParam.setPropVal(PBProperty.DeviceSettingCardSwipingPropVal.newBuilder().setEnable(show ? 1 : 0).build().toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , setParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    @Override
    public void getCardSwipingSetting(AsyncCallback<Boolean, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getCardSwipingSetting");
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder();
            propGetParam.addPropId(PBProperty.PROP_ID.DEVICE_SETTING_CARD_SWIPING);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Boolean>() {
                        @Override
                        public Boolean parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.DeviceSettingCardSwipingPropVal power = PBProperty.DeviceSettingCardSwipingPropVal.parseFrom(propGetResult.getPropVal(0));
                            return power.getEnable() == 1;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Builds the do-not-disturb value by mode. DISABLE sends the mode alone, SMART adds home
     * vibrate and raise-to-wake, and TIMING adds those plus lunch mode and the time windows. It
     * goes out through BleApi.setDoNotDisturb rather than a PROP_SET built here. The caller's
     * object is cached as JSON under key_do_not_disturb once the band confirms.
     */
    @Override
    public void setDeviceSettingDoNotDisturb(DoNotDisturbSetting doNotDisturbSetting, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            // Checked after the device check, so with no device the failure names the device, not
            // the missing setting.
            if (doNotDisturbSetting == null) {
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(new Error("doNotDisturbSetting is null"));
                }
                return;
            }
            PBProperty.DeviceSettingDoNotDisturbPropVal.Builder propVal = PBProperty.DeviceSettingDoNotDisturbPropVal.newBuilder();
            switch (doNotDisturbSetting.getMode()) {
                case DISABLE:
                    propVal.setMode(PBProperty.DeviceSettingDoNotDisturbPropVal.DndMode.DISABLE);
                    break;
                case SMART:
                    propVal.setMode(PBProperty.DeviceSettingDoNotDisturbPropVal.DndMode.SMART)
                            .setHomeVibrate(doNotDisturbSetting.getHomeVibrate())
                            .setRaiseToWake(doNotDisturbSetting.getRaiseToWake());
                    break;
                case TIMING:
                    propVal.setMode(PBProperty.DeviceSettingDoNotDisturbPropVal.DndMode.TIMING)
                            .setHomeVibrate(doNotDisturbSetting.getHomeVibrate())
                            .setRaiseToWake(doNotDisturbSetting.getRaiseToWake())
                            .setLunchModeEnable(doNotDisturbSetting.getLunchModeEnable());
                    // Null entries in the list are skipped. With two windows, such as 12:00 to
                    // 13:30 and 22:00 to 07:00, both go out in list order with their tags.
                    for (DoNotDisturbSetting.DndDuration dndDuration : doNotDisturbSetting.getDurations()) {
                        if (dndDuration == null) {
                            continue;
                        }
                        propVal.addDurations(PBProperty.DeviceSettingDoNotDisturbPropVal.DndDuration.newBuilder()
                                .setTag(dndDuration.getTag())
                                .setStartTimeHour(dndDuration.getStartTimeHour())
                                .setStartTimeMinute(dndDuration.getStartTimeMinute())
                                .setEndTimeHour(dndDuration.getEndTimeHour())
                                .setEndTimeMinute(dndDuration.getEndTimeMinute())
                                .build());
                    }
                    break;
                // Any other mode value is sent as DISABLE.
                default:
                    propVal.setMode(PBProperty.DeviceSettingDoNotDisturbPropVal.DndMode.DISABLE);
                    break;
            }

            BleApi.setDoNotDisturb(wearDevice.getBleManager()
                    , propVal.build()
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void result) {
                            CacheManager.getInstance().putString("key_do_not_disturb", GSON.toJson(doNotDisturbSetting));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(result);
                            }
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
     * Translates the band's do-not-disturb value back into DoNotDisturbSetting and caches the
     * rebuilt object, so after a read the cache holds what the band reports, not what was last
     * set.
     */
    @Override
    public void getDeviceSettingDoNotDisturb(AsyncCallback<DoNotDisturbSetting, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getDeviceSettingDoNotDisturb");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_do_not_disturb");
                if (!TextUtils.isEmpty(caches)) {
                    DoNotDisturbSetting doNotDisturbSetting = GSON.fromJson(caches, DoNotDisturbSetting.class);
                    resultCallback.onCache(doNotDisturbSetting);
                }
            }
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.DEVICE_SETTING_DO_NOT_DISTURB);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<DoNotDisturbSetting>() {
                        @Override
                        public DoNotDisturbSetting parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.DeviceSettingDoNotDisturbPropVal doNotDisturbSettingPropVal = PBProperty.DeviceSettingDoNotDisturbPropVal.parseFrom(propGetResult.getPropVal(0));
                            DoNotDisturbSetting doNotDisturbSetting = new DoNotDisturbSetting();
                            switch (doNotDisturbSettingPropVal.getMode()) {
                                case DISABLE:
                                    doNotDisturbSetting.setMode(DoNotDisturbSetting.DndMode.DISABLE);
                                    break;
                                case SMART:
                                    doNotDisturbSetting.setMode(DoNotDisturbSetting.DndMode.SMART);
                                    if (doNotDisturbSettingPropVal.hasRaiseToWake()) {
                                        doNotDisturbSetting.setRaiseToWake(doNotDisturbSettingPropVal.getRaiseToWake());
                                    }
                                    if (doNotDisturbSettingPropVal.hasHomeVibrate()) {
                                        doNotDisturbSetting.setHomeVibrate(doNotDisturbSettingPropVal.getHomeVibrate());
                                    }
                                    // No durations are read for SMART. Instead, a single window
                                    // tagged default from hour 22 to hour 8 is filled in, with the
                                    // minutes left at the model's defaults.
                                    List<DoNotDisturbSetting.DndDuration> durations = new ArrayList<>();
                                    DoNotDisturbSetting.DndDuration dndDuration = new DoNotDisturbSetting.DndDuration();
                                    dndDuration.setTag("default");
                                    dndDuration.setStartTimeHour(22);
                                    dndDuration.setEndTimeHour(8);
                                    durations.add(dndDuration);
                                    doNotDisturbSetting.setDurations(durations);
                                    break;
                                case TIMING:
                                    doNotDisturbSetting.setMode(DoNotDisturbSetting.DndMode.TIMING);
                                    if (doNotDisturbSettingPropVal.hasLunchModeEnable()) {
                                        doNotDisturbSetting.setLunchModeEnable(doNotDisturbSettingPropVal.getLunchModeEnable());
                                    }
                                    if (doNotDisturbSettingPropVal.hasRaiseToWake()) {
                                        doNotDisturbSetting.setRaiseToWake(doNotDisturbSettingPropVal.getRaiseToWake());
                                    }
                                    if (doNotDisturbSettingPropVal.hasHomeVibrate()) {
                                        doNotDisturbSetting.setHomeVibrate(doNotDisturbSettingPropVal.getHomeVibrate());
                                    }
                                    // The TIMING window list is set only when the reply has
                                    // windows. With none, the model keeps whatever durations it
                                    // starts with.
                                    if (doNotDisturbSettingPropVal.getDurationsCount() > 0) {
                                        List<DoNotDisturbSetting.DndDuration> dndDurations = new ArrayList<>();
                                        for (PBProperty.DeviceSettingDoNotDisturbPropVal.DndDuration duration : doNotDisturbSettingPropVal.getDurationsList()) {
                                            DoNotDisturbSetting.DndDuration settingDuration = new DoNotDisturbSetting.DndDuration();
                                            settingDuration.setTag(duration.getTag());
                                            settingDuration.setStartTimeHour(duration.getStartTimeHour());
                                            settingDuration.setStartTimeMinute(duration.getStartTimeMinute());
                                            settingDuration.setEndTimeHour(duration.getEndTimeHour());
                                            settingDuration.setEndTimeMinute(duration.getEndTimeMinute());
                                            dndDurations.add(settingDuration);
                                        }
                                        doNotDisturbSetting.setDurations(dndDurations);
                                    }
                                    break;
                                // Unknown mode values read back as DISABLE, matching how the
                                // setter sends them.
                                default:
                                    doNotDisturbSetting.setMode(DoNotDisturbSetting.DndMode.DISABLE);
                                    break;
                            }
                            CacheManager.getInstance().putString("key_do_not_disturb", GSON.toJson(doNotDisturbSetting));
                            return doNotDisturbSetting;
                        }
                    }, resultCallback);
        }
    }

    /**
     * Sends enable as 1 or 0, plus the start and end time of the window. On success, the caller's
     * object is cached as JSON under key_raise_bright. A null setting throws when its fields are
     * read.
     */
    @Override
    public void setDeviceSettingRaiseToWake(RaiseToWakeSetting raiseToWakeSetting, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setDeviceSettingRaiseToWake raiseToWakeSetting:" + GSON.toJson(raiseToWakeSetting));
            PBProperty.PropSetParam.Builder propSetParam = PBProperty.PropSetParam.newBuilder()
                    .setPropId(PBProperty.PROP_ID.DEVICE_SETTING_RAISE_TO_WAKE)
                    .setPropVal(PBProperty.DeviceSettingRaiseToWakePropVal.newBuilder()
                            .setEnable(raiseToWakeSetting.isEnable() ? 1 : 0)
                            .setStartTimeHour(raiseToWakeSetting.getStartTimeHour())
                            .setStartTimeMinute(raiseToWakeSetting.getStartTimeMinute())
                            .setEndTimeHour(raiseToWakeSetting.getEndTimeHour())
                            .setEndTimeMinute(raiseToWakeSetting.getEndTimeMinute())
                            .build()
                            .toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propSetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
                            CacheManager.getInstance().putString("key_raise_bright", GSON.toJson(raiseToWakeSetting));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(data);
                            }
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
     * Enable is set from every reply, with 1 meaning on. Each time field is copied only when
     * present; otherwise the model keeps its default. The rebuilt object replaces the
     * key_raise_bright cache.
     */
    @Override
    public void getDeviceSettingRaiseToWake(AsyncCallback<RaiseToWakeSetting, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getDeviceSettingRaiseToWake");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_raise_bright");
                if (!TextUtils.isEmpty(caches)) {
                    RaiseToWakeSetting raiseToWakeSetting = GSON.fromJson(caches, RaiseToWakeSetting.class);
                    resultCallback.onCache(raiseToWakeSetting);
                }
            }
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.DEVICE_SETTING_RAISE_TO_WAKE);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<RaiseToWakeSetting>() {
                        @Override
                        public RaiseToWakeSetting parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.DeviceSettingRaiseToWakePropVal raiseToWake = PBProperty.DeviceSettingRaiseToWakePropVal.parseFrom(propGetResult.getPropVal(0));
                            RaiseToWakeSetting raiseToWakeSetting = new RaiseToWakeSetting();
                            raiseToWakeSetting.setEnable(raiseToWake.getEnable() == 1);
                            if (raiseToWake.hasStartTimeHour()) {
                                raiseToWakeSetting.setStartTimeHour(raiseToWake.getStartTimeHour());
                            }
                            if (raiseToWake.hasStartTimeMinute()) {
                                raiseToWakeSetting.setStartTimeMinute(raiseToWake.getStartTimeMinute());
                            }
                            if (raiseToWake.hasEndTimeHour()) {
                                raiseToWakeSetting.setEndTimeHour(raiseToWake.getEndTimeHour());
                            }
                            if (raiseToWake.hasEndTimeMinute()) {
                                raiseToWakeSetting.setEndTimeMinute(raiseToWake.getEndTimeMinute());
                            }
                            CacheManager.getInstance().putString("key_raise_bright", GSON.toJson(raiseToWakeSetting));
                            return raiseToWakeSetting;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * When the alert is disabled, the four time fields of the passed object are zeroed in place
     * before sending, because the readers in this file decode an all-zero window as off. The
     * caller's object therefore comes back changed. The forbid window fields are not part of the
     * message. On success, that object is cached under key_event_remind_sit.
     */
    @Override
    public void setSitRemindSetting(SitAlertSettingInfo sitAlertSettingInfo, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            if (!sitAlertSettingInfo.isEnable()) {
                sitAlertSettingInfo.setEndTimeHour(0);
                sitAlertSettingInfo.setStartTimeHour(0);
                sitAlertSettingInfo.setStartTimeMinute(0);
                sitAlertSettingInfo.setEndTimeMinute(0);
            }
            Logger.logInfo("groot-ble", "BleService.setHealthSettingSitAlert:" + GSON.toJson(sitAlertSettingInfo));
            PBProperty.HealthSettingSitAlertPropVal sitAlert = PBProperty.HealthSettingSitAlertPropVal.newBuilder()
                    .setStartTimeHour(sitAlertSettingInfo.getStartTimeHour())
                    .setStartTimeMinute(sitAlertSettingInfo.getStartTimeMinute())
                    .setEndTimeHour(sitAlertSettingInfo.getEndTimeHour())
                    .setEndTimeMinute(sitAlertSettingInfo.getEndTimeMinute())
                    .build();
            PBProperty.PropSetParam propSetParam = PBProperty.PropSetParam.newBuilder()
                    .setPropId(PBProperty.PROP_ID.HEALTH_SETTING_SIT_ALERT)
                    .setPropVal(sitAlert.toByteString())
                    .build();
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propSetParam.toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
                            CacheManager.getInstance().putString("key_event_remind_sit", GSON.toJson(sitAlertSettingInfo));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(data);
                            }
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
     * Decodes the sit alert the same way getDeviceRemindSettings does, with the all-zero window
     * meaning off, but caches under key_event_remind_sit, the key setSitRemindSetting also writes.
     */
    @Override
    public void getSitRemindSetting(AsyncCallback<SitAlertSettingInfo, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getHealthSettingSitAlert");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_event_remind_sit");
                if (!TextUtils.isEmpty(caches)) {
                    SitAlertSettingInfo sitAlertSettingInfo = GSON.fromJson(caches, SitAlertSettingInfo.class);
                    resultCallback.onCache(sitAlertSettingInfo);
                }
            }
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.HEALTH_SETTING_SIT_ALERT);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<SitAlertSettingInfo>() {
                        @Override
                        public SitAlertSettingInfo parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.HealthSettingSitAlertPropVal sitAlert = PBProperty.HealthSettingSitAlertPropVal.parseFrom(propGetResult.getPropVal(0));
                            SitAlertSettingInfo sitAlertSettingInfo = new SitAlertSettingInfo();
                            sitAlertSettingInfo.setStartTimeHour(sitAlert.getStartTimeHour());
                            sitAlertSettingInfo.setStartTimeMinute(sitAlert.getStartTimeMinute());
                            sitAlertSettingInfo.setEndTimeHour(sitAlert.getEndTimeHour());
                            sitAlertSettingInfo.setEndTimeMinute(sitAlert.getEndTimeMinute());
                            sitAlertSettingInfo.setEndTimeMinute(sitAlert.getEndTimeMinute());
                            boolean enable = (sitAlertSettingInfo.getStartTimeHour() == 0 && sitAlertSettingInfo.getStartTimeMinute() == 0
                                    && sitAlertSettingInfo.getEndTimeHour() == 0 && sitAlertSettingInfo.getEndTimeMinute() == 0) ? false : true;
                            sitAlertSettingInfo.setEnable(enable);
                            if (sitAlert.hasForbidStartTimeHour()) {
                                sitAlertSettingInfo.setForbidStartTimeHour(sitAlert.getForbidStartTimeHour());
                            }
                            if (sitAlert.hasForbidStartTimeMinute()) {
                                sitAlertSettingInfo.setForbidStartTimeMinute(sitAlert.getForbidStartTimeMinute());
                            }
                            if (sitAlert.hasForbidEndTimeHour()) {
                                sitAlertSettingInfo.setForbidEndTimeHour(sitAlert.getForbidEndTimeHour());
                            }
                            if (sitAlert.hasForbidEndTimeMinute()) {
                                sitAlertSettingInfo.setForbidEndTimeMinute(sitAlert.getForbidEndTimeMinute());
                            }
                            CacheManager.getInstance().putString("key_event_remind_sit", GSON.toJson(sitAlertSettingInfo));
                            return sitAlertSettingInfo;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * On success, caches the flag as "true" or "false" under key_event_remind_goal.
     * getGoalRemindSetting reads it with Boolean.parseBoolean, which gives true only for "true",
     * ignoring case.
     */
    @Override
    public void setGoalRemindSetting(boolean enable, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.setGoalRemindSetting enable:" + enable);
            PBProperty.PropSetParam.Builder propValBuilder = PBProperty.PropSetParam.newBuilder();
            propValBuilder.setPropId(PBProperty.PROP_ID.HEALTH_SETTING_GOAL_REMIND);
            propValBuilder.setPropVal(PBProperty.DeviceSettingGoalRemindPropVal.newBuilder()
                    .setEnable(enable ? 1 : 0)
                    .build()
                    .toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propValBuilder.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
                            CacheManager.getInstance().putString("key_event_remind_goal", Boolean.toString(enable));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(data);
                            }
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
     * The cache is written in the wrapping callback's onSuccess rather than inside the parser, and
     * the Boolean is stored through toString so the key keeps the "true" or "false" form.
     */
    @Override
    public void getGoalRemindSetting(AsyncCallback<Boolean, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getGoalRemindSetting");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_event_remind_goal");
                if (!TextUtils.isEmpty(caches)) {
                    resultCallback.onCache(Boolean.parseBoolean(caches));
                }
            }
            PBProperty.PropGetParam.Builder propIds = PBProperty.PropGetParam.newBuilder();
            propIds.addPropId(PBProperty.PROP_ID.HEALTH_SETTING_GOAL_REMIND);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propIds.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Boolean>() {
                        @Override
                        public Boolean parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.DeviceSettingGoalRemindPropVal reachGoal = PBProperty.DeviceSettingGoalRemindPropVal.parseFrom(propGetResult.getPropVal(0));
                            return reachGoal.getEnable() == 1;
                        }
                    }
                    , new AsyncCallback<Boolean, Error>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            CacheManager.getInstance().putString("key_event_remind_goal", data.toString());
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(data);
                            }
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
     * Sends enable as 1 or 0 and the interval converted from minutes, so 10 minutes goes out as
     * 600. Minute values above 35791394 overflow int when multiplied by 60. On success, the
     * caller's setting, still in minutes, is cached under key_rate_detection.
     */
    @Override
    public void setHealthSettingHeartRateAuto(final HeartRateSetting heartRateSetting, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setHealthSettingHeartRateAuto enable:" + heartRateSetting.isEnable() + " interval:" + heartRateSetting.getInterval());
            PBProperty.PropSetParam.Builder propSetParam = PBProperty.PropSetParam.newBuilder();
            propSetParam.setPropId(PBProperty.PROP_ID.HEALTH_SETTING_HEART_RATE_AUTO);
            PBProperty.HealthSettingHeartRateAutoPropVal.Builder healthSettingHeartRateAuto = PBProperty.HealthSettingHeartRateAutoPropVal.newBuilder();
            healthSettingHeartRateAuto.setEnable(heartRateSetting.isEnable() ? 1 : 0);
            // the device stores the interval in seconds, the app in minutes
            healthSettingHeartRateAuto.setInterval(heartRateSetting.getInterval() * 60);
            propSetParam.setPropVal(healthSettingHeartRateAuto.build().toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propSetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
                            CacheManager.getInstance().putString("key_rate_detection", GSON.toJson(heartRateSetting));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(data);
                            }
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
     * Divides the band's seconds by 60 using integer division, so 600 becomes 10 and 90 becomes 1,
     * dropping the remainder. The cache receives the converted minutes, in the same unit the
     * setter caches.
     */
    @Override
    public void getHealthSettingHeartRateAuto(AsyncCallback<HeartRateSetting, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getHealthSettingHeartRateAuto");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_rate_detection");
                if (!TextUtils.isEmpty(caches)) {
                    HeartRateSetting heartRateSetting = GSON.fromJson(caches, HeartRateSetting.class);
                    resultCallback.onCache(heartRateSetting);
                }
            }
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder();
            propGetParam.addPropId(PBProperty.PROP_ID.HEALTH_SETTING_HEART_RATE_AUTO);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<HeartRateSetting>() {
                        @Override
                        public HeartRateSetting parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.HealthSettingHeartRateAutoPropVal heartRateAuto = PBProperty.HealthSettingHeartRateAutoPropVal.parseFrom(propGetResult.getPropVal(0));
                            HeartRateSetting heartRateSetting = new HeartRateSetting();
                            heartRateSetting.setEnable(heartRateAuto.getEnable() == 1);
                            heartRateSetting.setInterval(heartRateAuto.getInterval() / 60);
                            CacheManager.getInstance().putString("key_rate_detection", GSON.toJson(heartRateSetting));
                            return heartRateSetting;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Passes the int unchanged to the band. After it confirms, caches the int as a decimal string
     * under key_back_shake for getHomeVibrateSetting.
     */
    @Override
    public void setHomeVibrateSetting(final int enable, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setHomeVibrateSetting enable:" + enable);
            PBProperty.PropSetParam.Builder propSetParam = PBProperty.PropSetParam.newBuilder()
                    .setPropId(PBProperty.PROP_ID.DEVICE_SETTING_HOME_VIBRATE)
                    .setPropVal(PBProperty.DeviceSettingHomeVibratePropVal.newBuilder()
                            .setEnable(enable)
                            .build()
                            .toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propSetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
                            CacheManager.getInstance().putString("key_back_shake", Integer.toString(enable));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(data);
                            }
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
     * Returns the band's raw enable int, not a boolean, and stores it under key_back_shake as a
     * decimal string.
     */
    @Override
    public void getHomeVibrateSetting(AsyncCallback<Integer, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getHomeVibrateSetting");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_back_shake");
                if (!TextUtils.isEmpty(caches)) {
                    resultCallback.onCache(Integer.parseInt(caches));
                }
            }
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.DEVICE_SETTING_HOME_VIBRATE);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Integer>() {
                        @Override
                        public Integer parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.DeviceSettingHomeVibratePropVal homeVibrate = PBProperty.DeviceSettingHomeVibratePropVal.parseFrom(propGetResult.getPropVal(0));
                            CacheManager.getInstance().putString("key_back_shake", Integer.toString(homeVibrate.getEnable()));
                            return homeVibrate.getEnable();
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Passes the int unchanged and caches nothing. The wrapping callback only forwards the
     * outcome.
     */
    @Override
    public void setNotificationSettingMsgRedPoint(int enable, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setNotificationSettingMsgRedPoint enable:" + enable);
            PBProperty.PropSetParam.Builder propSetParam = PBProperty.PropSetParam.newBuilder()
                    .setPropId(PBProperty.PROP_ID.NOTIFICATION_SETTING_MSG_RED_POINT)
                    .setPropVal(PBProperty.NotificationSettingMsgRedPointPropVal.newBuilder()
                            .setEnable(enable)
                            .build()
                            .toByteString());
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propSetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(data);
                            }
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
     * Returns the band's raw enable int. No cache is read or written for this setting.
     */
    @Override
    public void getNotificationSettingMsgRedPoint(AsyncCallback<Integer, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getNotificationSettingMsgRedPoint");
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder()
                    .addPropId(PBProperty.PROP_ID.NOTIFICATION_SETTING_MSG_RED_POINT);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Integer>() {
                        @Override
                        public Integer parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.NotificationSettingMsgRedPointPropVal redPoint = PBProperty.NotificationSettingMsgRedPointPropVal.parseFrom(propGetResult.getPropVal(0));
                            return redPoint.getEnable();
                        }
                    }
                    , resultCallback);
        }
    }

    @Override
    public void notSupportApi(AsyncCallback resultCallback) {
        BleService.super.notSupportApi(resultCallback);
    }

    /**
     * Builds one AlarmClockItem and sends it with DEV_ALARM_CLOCK_SET. Repeat values are mapped in
     * list order, and an empty list sends a single NEVER, so the item carries at least one repeat
     * value. The key_alarm_clock cache is not touched here; getDeviceAlarmClockList rewrites it.
     */
    @Override
    public void saveDeviceAlarmClock(AlarmClockInfo alarmClockInfo, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.saveDeviceAlarmClock alarmClockInfo:" + GSON.toJson(alarmClockInfo));
            PBAlarmClock.AlarmClockItem.Builder alarmClockItem = PBAlarmClock.AlarmClockItem.newBuilder();
            alarmClockItem.setId(alarmClockInfo.getId());
            alarmClockItem.setEnable(alarmClockInfo.isEnable());
            alarmClockItem.setHour(alarmClockInfo.getHour());
            alarmClockItem.setMinute(alarmClockInfo.getMinute());
            alarmClockItem.setTag(alarmClockInfo.getTag());
            alarmClockItem.setSnoozeMode(alarmClockInfo.getSnoozeMode());
            if (!alarmClockInfo.getRepeatTypeList().isEmpty()) {
                for (AlarmClockInfo.RepeatType repeat : alarmClockInfo.getRepeatTypeList()) {
                    switch (repeat) {
                        case MONDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.MONDAY);
                            break;
                        case TUESDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.TUESDAY);
                            break;
                        case WEDNESDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.WEDNESDAY);
                            break;
                        case THURSDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.THURSDAY);
                            break;
                        case FRIDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.FRIDAY);
                            break;
                        case SATURDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.SATURDAY);
                            break;
                        case SUNDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.SUNDAY);
                            break;
                        case WORKDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.WORKDAY);
                            break;
                        case EVERYDAY:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.EVERYDAY);
                            break;
                        // NEVER and any value without its own case both map to NEVER.
                        case NEVER:
                        default:
                            alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.NEVER);
                            break;
                    }
                }
            } else {
                alarmClockItem.addRepeats(PBAlarmClock.AlarmClockItem.RepeatType.NEVER);
            }

            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_ALARM_CLOCK_SET
                    , alarmClockItem.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Deletes by id only. The cached alarm list keeps the entry until getDeviceAlarmClockList
     * refreshes it.
     */
    @Override
    public void deleteDeviceAlarmClock(final int alarmClockId, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.deleteDeviceAlarmClock " + alarmClockId);
            PBAlarmClock.AlarmClockDeleteItem.Builder alarmClockDeleteItem = PBAlarmClock.AlarmClockDeleteItem.newBuilder();
            alarmClockDeleteItem.setId(alarmClockId);

            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_ALARM_CLOCK_DELETE
                    , alarmClockDeleteItem.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Converts each item and its repeat list, then sorts the list by AlarmClockInfo's natural
     * ordering before caching and returning it, so the cached list and the returned list share
     * that order.
     */
    @Override
    public void getDeviceAlarmClockList(AsyncCallback<List<AlarmClockInfo>, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getDeviceAlarmClockList");
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_alarm_clock");
                if (!TextUtils.isEmpty(caches)) {
                    List<AlarmClockInfo> alarmClockInfoList = GSON.fromJsonList(caches, AlarmClockInfo.class);
                    resultCallback.onCache(alarmClockInfoList);
                }
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_ALARM_CLOCK_GET_LIST
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<List<AlarmClockInfo>>() {
                        @Override
                        public List<AlarmClockInfo> parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBAlarmClock.AlarmClockList alarmClockList = PBAlarmClock.AlarmClockList.parseFrom(bytes);
                            List<PBAlarmClock.AlarmClockItem> clockInfoList = alarmClockList.getItemsList();
                            List<AlarmClockInfo> alarmClockInfos = new ArrayList<>();
                            for (PBAlarmClock.AlarmClockItem alarmClockItem : clockInfoList) {
                                AlarmClockInfo alarmClockInfo = new AlarmClockInfo();
                                alarmClockInfo.setId(alarmClockItem.getId());
                                alarmClockInfo.setEnable(alarmClockItem.getEnable());
                                alarmClockInfo.setHour(alarmClockItem.getHour());
                                alarmClockInfo.setMinute(alarmClockItem.getMinute());
                                alarmClockInfo.setTag(alarmClockItem.getTag());
                                alarmClockInfo.setSnoozeMode(alarmClockItem.getSnoozeMode());
                                List<PBAlarmClock.AlarmClockItem.RepeatType> repeats = alarmClockItem.getRepeatsList();
                                List<AlarmClockInfo.RepeatType> repeatTypes = new ArrayList<>();
                                for (PBAlarmClock.AlarmClockItem.RepeatType repeatType : repeats) {
                                    // A repeat value without a case here is skipped, so an item's
                                    // list can be shorter than the one in the reply.
                                    switch (repeatType) {
                                        case MONDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.MONDAY);
                                            break;
                                        case TUESDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.TUESDAY);
                                            break;
                                        case WEDNESDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.WEDNESDAY);
                                            break;
                                        case THURSDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.THURSDAY);
                                            break;
                                        case FRIDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.FRIDAY);
                                            break;
                                        case SATURDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.SATURDAY);
                                            break;
                                        case SUNDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.SUNDAY);
                                            break;
                                        case WORKDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.WORKDAY);
                                            break;
                                        case EVERYDAY:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.EVERYDAY);
                                            break;
                                        case NEVER:
                                            repeatTypes.add(AlarmClockInfo.RepeatType.NEVER);
                                            break;
                                    }
                                }
                                alarmClockInfo.setRepeatTypeList(repeatTypes);
                                alarmClockInfos.add(alarmClockInfo);

                            }
                            Collections.sort(alarmClockInfos);
                            CacheManager.getInstance().putString("key_alarm_clock", GSON.toJson(alarmClockInfos));
                            return alarmClockInfos;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Encodes one of three notification kinds into a Notification whose val holds the nested
     * message bytes. If the notification is null, nothing is sent and the callback receives
     * nothing. Each kind checks its own payload for null and fails the callback with an error
     * naming it.
     */
    @Override
    public void sendNotification(AppNotification notification, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback) && notification != null) {
            Logger.logInfo("groot-ble", "BleService.sendNotification:" + notification.getType());
            PBNotification.Notification.Builder notificationBuilder = PBNotification.Notification.newBuilder();
            switch (notification.getType()) {
                case APP_MESSAGE:
                    if (notification.getAppMessage() == null) {
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error("appMessage is null"));
                        }
                        return;
                    }
                    notificationBuilder.setType(PBNotification.Notification.Type.APP_MESSAGE);
                    notificationBuilder.setVal(PBNotification.APP_MESSAGE.newBuilder()
                            .setAppId(notification.getAppMessage().getAppId())
                            .setTitle(notification.getAppMessage().getTitle())
                            .setText(notification.getAppMessage().getText())
                            .setSubText(notification.getAppMessage().getSubText())
                            .build().toByteString());
                    break;
                case TELEPHONY:
                    if (notification.getTelephony() == null) {
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error("telephony is null"));
                        }
                        return;
                    }
                    notificationBuilder.setType(PBNotification.Notification.Type.TELEPHONY);
                    PBNotification.Telephony.Builder telephonyBuilder = PBNotification.Telephony.newBuilder();
                    // A status without a case here leaves status unset, so the protobuf default
                    // goes out.
                    switch (notification.getTelephony().getStatus()) {
                        case RINGING_ANSWERABLE:
                            telephonyBuilder.setStatus(PBNotification.Telephony.Status.RINGING_ANSWERABLE);
                            break;
                        case RINGING_UNANSWERABLE:
                            telephonyBuilder.setStatus(PBNotification.Telephony.Status.RINGING_UNANSWERABLE);
                            break;
                        case CONNECTED:
                            telephonyBuilder.setStatus(PBNotification.Telephony.Status.CONNECTED);
                            break;
                        case DISCONNECTED:
                            telephonyBuilder.setStatus(PBNotification.Telephony.Status.DISCONNECTED);
                            break;
                        case RINGING_ANSWERABLE_UNREJECTABLE:
                            telephonyBuilder.setStatus(PBNotification.Telephony.Status.RINGING_ANSWERABLE_UNREJECTABLE);
                            break;
                        case RINGING_UNANSWERABLE_UNREJECTABLE:
                            telephonyBuilder.setStatus(PBNotification.Telephony.Status.RINGING_UNANSWERABLE_UNREJECTABLE);
                            break;
                    }
                    notificationBuilder.setVal(telephonyBuilder.setNumber(notification.getTelephony().getNumber())
                            .setContact(notification.getTelephony().getContact())
                            .build()
                            .toByteString());
                    break;
                case SMS:
                    if (notification.getSms() == null) {
                        if (resultCallback != null) {
                            resultCallback.sendFailureMessage(new Error("sms is null"));
                        }
                        return;
                    }
                    notificationBuilder.setType(PBNotification.Notification.Type.SMS);
                    notificationBuilder.setVal(PBNotification.SMS.newBuilder()
                            .setSender(notification.getSms().getSender())
                            .setContact(notification.getSms().getContact())
                            .setContent(notification.getSms().getContent())
                            .build()
                            .toByteString());
                    break;
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_NOTIFICATION
                    , notificationBuilder.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Sends the find command with no payload and no parser. Only the outcome of the request
     * reaches the callback.
     */
    @Override
    public void findBand(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_FIND_DEVICE
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Check status, contacts and sleep chart defer to BleService defaults, without a device check.
     */
    @Override
    public void getCheckStatus(AsyncCallback callback) {
        BleService.super.getCheckStatus(callback);
    }

    @Override
    public void getContactList(AsyncCallback callback) {
        BleService.super.getContactList(callback);
    }

    @Override
    public void setContactList(List list, AsyncCallback callback) {
        BleService.super.setContactList(list, callback);
    }

    @Override
    public void getSleepChart(AsyncCallback callback) {
        BleService.super.getSleepChart(callback);
    }

    /**
     * Maps the boolean onto the SurfaceBatteryType enum. getDeviceSettingSurfaceBattery maps only
     * SURFACE_BATTERY_ENABLE back to true. Nothing is cached.
     */
    @Override
    public void setDeviceSettingSurfaceBattery(boolean show, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.setDeviceSettingSurfaceBattery enable:" + show);
            PBProperty.SurfaceBatteryPropVal.Builder value = PBProperty.SurfaceBatteryPropVal.newBuilder();
            if (show) {
                value.setType(PBProperty.SurfaceBatteryPropVal.SurfaceBatteryType.SURFACE_BATTERY_ENABLE);
            } else {
                value.setType(PBProperty.SurfaceBatteryPropVal.SurfaceBatteryType.SURFACE_BATTERY_DISABLE);
            }
            PBProperty.PropSetParam propParam = PBProperty.PropSetParam.newBuilder()
                    .setPropId(PBProperty.PROP_ID.DEVICE_SETTING_SURFACE_BATTERY)
                    .setPropVal(value.build().toByteString())
                    .build();
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_SET
                    , propParam.toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    @Override
    public void getDeviceSettingSurfaceBattery(AsyncCallback<Boolean, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-wear", "BleService.getDeviceSettingSurfaceBattery");
            PBProperty.PropGetParam.Builder propGetParam = PBProperty.PropGetParam.newBuilder();
            propGetParam.addPropId(PBProperty.PROP_ID.DEVICE_SETTING_SURFACE_BATTERY);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.PROP_GET
                    , propGetParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Boolean>() {
                        @Override
                        public Boolean parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBProperty.PropGetResult propGetResult = PBProperty.PropGetResult.parseFrom(bytes);
                            PBProperty.SurfaceBatteryPropVal surfaceBatteryPropVal = PBProperty.SurfaceBatteryPropVal.parseFrom(propGetResult.getPropVal(0));
                            if (surfaceBatteryPropVal.getType() == PBProperty.SurfaceBatteryPropVal.SurfaceBatteryType.SURFACE_BATTERY_ENABLE) {
                                return true;
                            } else {
                                return false;
                            }

                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Maps 1 to left hand, 2 to right hand and 3 to auto. Any other number leaves wearHabit unset,
     * yet that raw number is still cached on success, so 5 would be stored as "5".
     */
    @Override
    public void setDeviceSettingWearHabit(final int wearType, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            PBProperty.DeviceSettingWearHabitPropVal.Builder wearHabitBuilder = PBProperty.DeviceSettingWearHabitPropVal.newBuilder();
            if (wearType == 1) {
                wearHabitBuilder.setWearHabit(PBProperty.DeviceSettingWearHabitPropVal.WearType.LEFT_HAND);
            } else if (wearType == 2) {
                wearHabitBuilder.setWearHabit(PBProperty.DeviceSettingWearHabitPropVal.WearType.RIGTH_HAND);
            } else if (wearType == 3) {
                wearHabitBuilder.setWearHabit(PBProperty.DeviceSettingWearHabitPropVal.WearType.AUTO_IDENTIFICATION);
            }
            BleApi.setWearHabit(wearDevice.getBleManager()
                    , wearHabitBuilder.build()
                    , new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
                            CacheManager.getInstance().putString("key_wear_type", Integer.toString(wearType));
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(data);
                            }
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
     * Maps the band's value back to 1, 2 or 3 and treats any other value as 1. Here the callback
     * is answered before the cache write.
     */
    @Override
    public void getDeviceSettingWearHabit(AsyncCallback<Integer, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            if (resultCallback != null) {
                String caches = CacheManager.getInstance().getString("key_wear_type");
                if (!TextUtils.isEmpty(caches)) {
                    resultCallback.onCache(Integer.parseInt(caches));
                }
            }
            BleApi.getWearHabit(wearDevice.getBleManager()
                    , new AsyncCallback<PBProperty.DeviceSettingWearHabitPropVal, Error>() {
                        @Override
                        public void onSuccess(PBProperty.DeviceSettingWearHabitPropVal data) {
                            int wearType;
                            if (data.getWearHabit() == PBProperty.DeviceSettingWearHabitPropVal.WearType.LEFT_HAND) {
                                wearType = 1;
                            } else if (data.getWearHabit() == PBProperty.DeviceSettingWearHabitPropVal.WearType.RIGTH_HAND) {
                                wearType = 2;
                            } else if (data.getWearHabit() == PBProperty.DeviceSettingWearHabitPropVal.WearType.AUTO_IDENTIFICATION) {
                                wearType = 3;
                            } else {
                                wearType = 1;
                            }
                            if (resultCallback != null) {
                                resultCallback.sendSuccessMessage(wearType);
                            }
                            CacheManager.getInstance().putString("key_wear_type", Integer.toString(wearType));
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
     * Sends every card's AID, converted from hex text to bytes, as one sync list. A null list
     * fails with a message and sends nothing; an empty list still sends an empty sync.
     */
    @Override
    public void syncBlankCardAid(final List<GateCard> cardInfoList, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.syncBlankCardAid cardInfoList:" + GSON.toJson(cardInfoList));
            List<PBWhiteCard.WhiteCardWriteAidParam> listOfInfos = new ArrayList<>();

            if (cardInfoList != null) {
                for (GateCard cardInfo : cardInfoList) {
                    PBWhiteCard.WhiteCardWriteAidParam whiteCardWriteAidParam = PBWhiteCard.WhiteCardWriteAidParam.newBuilder()
                            .setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(cardInfo.getAid())))
                            .build();
                    listOfInfos.add(whiteCardWriteAidParam);
                }
                PBWhiteCard.WhiteCardSyncPara para = PBWhiteCard.WhiteCardSyncPara.newBuilder()
                        .addAllAidList(listOfInfos).build();

                PbApi.sendRequest(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_WHITECARD_AID_SYNC
                        , para.toByteArray()
                        , Crypto.CRYPTO.RC4
                        , 20000L
                        , null
                        , resultCallback);
            } else {
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(new Error("cardInfoList is null"));
                }
            }
        }
    }

    /**
     * A reply without the history field gives false. Only WHITECARD_HISTORY_OPENED gives true;
     * every other value gives false.
     */
    @Override
    public void getBlankCardHistoryInfo(AsyncCallback<Boolean, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getBlankCardHistoryInfo");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_WHITECARD_HISTORY_INFO_GET
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<Boolean>() {
                        @Override
                        public Boolean parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBWhiteCard.GetWhiteCardHistoryResult result = PBWhiteCard.GetWhiteCardHistoryResult.parseFrom(bytes);
                            if (!result.hasCardHistoryInfo()) {
                                return false;
                            }
                            switch (result.getCardHistoryInfo()) {
                                case WHITECARD_HISTORY_OPENED:
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * LAST_USE sends only the mode. SPECIFIC also sends the AID bytes and a card type, and an
     * unmatched type falls back to TRANSIT_CARD. Any other mode is sent as LAST_USE. A null
     * setting throws at getMode after the log line.
     */
    @Override
    public void setCardDefault(DefaultCardSetting defaultCardSetting, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.setCardDefault:" + GSON.toJson(defaultCardSetting));
            PBDefaultCard.DefaultCardInfo.Builder cardInfo = PBDefaultCard.DefaultCardInfo.newBuilder();
            switch (defaultCardSetting.getMode()) {
                case LAST_USE:
                    cardInfo.setMode(PBDefaultCard.DefaultCardInfo.Mode.LAST_USE);
                    break;
                case SPECIFIC:
                    cardInfo.setId(ByteString.copyFrom(StringUtil.hexStringToBytes(defaultCardSetting.getAid())));
                    cardInfo.setMode(PBDefaultCard.DefaultCardInfo.Mode.SPECIFIC);
                    switch (defaultCardSetting.getCardType()) {
                        case GATE_CARD:
                            cardInfo.setType(PBDefaultCard.DefaultCardInfo.CardType.GATE_CARD);
                            break;
                        case TRANSIT_CARD:
                            cardInfo.setType(PBDefaultCard.DefaultCardInfo.CardType.TRANSIT_CARD);
                            break;
                        case WHITE_CARD:
                            cardInfo.setType(PBDefaultCard.DefaultCardInfo.CardType.WHITE_CARD);
                            break;
                        default:
                            cardInfo.setType(PBDefaultCard.DefaultCardInfo.CardType.TRANSIT_CARD);
                            break;
                    }
                    break;
                default:
                    cardInfo.setMode(PBDefaultCard.DefaultCardInfo.Mode.LAST_USE);
                    break;
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_CARD_SET_DEFAULT
                    , cardInfo.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Modes and types without a case leave the model's field unset. The AID is always rendered
     * from the id bytes, including when the mode is LAST_USE and the setter sent none.
     */
    @Override
    public void getCardDefault(AsyncCallback<DefaultCardSetting, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.getCardDefault");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_CARD_GET_DEFAULT
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<DefaultCardSetting>() {
                        @Override
                        public DefaultCardSetting parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBDefaultCard.DefaultCardInfo cardInfo = PBDefaultCard.DefaultCardInfo.parseFrom(bytes);
                            DefaultCardSetting defaultCardSetting = new DefaultCardSetting();
                            switch (cardInfo.getMode()) {
                                case LAST_USE:
                                    defaultCardSetting.setMode(DefaultCardSetting.Mode.LAST_USE);
                                    break;
                                case SPECIFIC:
                                    defaultCardSetting.setMode(DefaultCardSetting.Mode.SPECIFIC);
                                    break;
                            }
                            switch (cardInfo.getType()) {
                                case TRANSIT_CARD:
                                    defaultCardSetting.setCardType(DefaultCardSetting.CardType.TRANSIT_CARD);
                                    break;
                                case GATE_CARD:
                                    defaultCardSetting.setCardType(DefaultCardSetting.CardType.GATE_CARD);
                                    break;
                                case WHITE_CARD:
                                    defaultCardSetting.setCardType(DefaultCardSetting.CardType.WHITE_CARD);
                                    break;
                            }
                            defaultCardSetting.setAid(StringUtil.bytesToHexString(cardInfo.getId().toByteArray()));
                            return defaultCardSetting;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Fails early when the card or its virtual type is null. Otherwise it sends the name and a
     * type, where CUSTOM and any unmatched value both map to WHITECARD_TYPE_CUSTOMIZE.
     */
    @Override
    public void startWhiteCardCreate(GateCard whiteCardInfo, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startWhiteCardCreate " + GSON.toJson(whiteCardInfo));
            if (whiteCardInfo == null || whiteCardInfo.getVirtualType() == null) {
                if (resultCallback != null) {
                    resultCallback.sendFailureMessage(new Error("whiteCardInfo or virtualType is null"));
                }
                return;
            }
            PBWhiteCard.WhiteCardCreateParam.Builder cardType = PBWhiteCard.WhiteCardCreateParam.newBuilder()
                    .setName(whiteCardInfo.getName());
            switch (whiteCardInfo.getVirtualType()) {
                case MIJIA:
                    cardType.setType(PBWhiteCard.WhiteCardType.WHITECARD_TYPE_MIJIA);
                    break;
                case CUSTOM:
                    cardType.setType(PBWhiteCard.WhiteCardType.WHITECARD_TYPE_CUSTOMIZE);
                    break;
                default:
                    cardType.setType(PBWhiteCard.WhiteCardType.WHITECARD_TYPE_CUSTOMIZE);
                    break;
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_WHITECARD_START_CREATE
                    , cardType.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Passes the int unchanged as the ack code. No reply parser is used.
     */
    @Override
    public void startWhiteCardCreateAck(int result, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startWhiteCardCreateAck result:" + result);
            byte[] byteArray = PBWhiteCard.WhiteCardCreateAck.newBuilder().setCode(result).build().toByteArray();
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_WHITECARD_CREATE_ACK
                    , byteArray
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Sends DEV_SE_OPEN with no payload. startSeClose sends the matching close command.
     */
    @Override
    public void startSeOpen(final AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startSeOpen");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_SE_OPEN
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Synchronous wrapper around an asynchronous request. The answer is stored in a holder, a done
     * flag is set under waitLock, and this thread waits on that lock until the flag is true.
     * Returns the answer bytes, or null when there is no connected device, the device disconnected
     * before sending, the request failed, or the wait was interrupted before an answer arrived.
     */
    @Override
    public byte[] startSeExecuteApdu(byte[] apdu) {
        if (checkCurrentDevice(null)) {
            Logger.logInfo("groot-ble", "BleService.startSeExecuteApduOpen " + ByteUtil.byteToString(apdu));
            final ByteStringWrapper byteStringWrapper = new ByteStringWrapper();
            final Object waitLock = new Object();
            // One-slot array because the anonymous callbacks can only capture effectively final
            // locals. The loop tests this flag rather than relying on notify alone, so a notify
            // sent before this thread starts waiting is not lost.
            final boolean[] done = new boolean[1];
            // the APDU is sent on the worker thread while this thread blocks for the answer
            ApduWorkerThread.getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Connection is checked again inside the posted task, since it may have
                    // changed before the task ran. A disconnected device just releases the waiter
                    // with no data.
                    if (wearDevice.isConnected()) {
                        PbApi.sendRequest(wearDevice.getBleManager()
                                , PBRbp.CMD.DEV_NXP_SE_EXECUTE_APDU
                                , apdu
                                , Crypto.CRYPTO.RC4
                                , 20000L
                                , APDU_ANSWER
                                , new AsyncCallback<ByteString, Error>() {
                                    @Override
                                    public void onSuccess(ByteString bytes) {
                                        byteStringWrapper.data = bytes;
                                        synchronized (waitLock) {
                                            done[0] = true;
                                            waitLock.notify();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        // Failure releases the waiter without data, so the caller
                                        // gets null and the Error itself does not reach the
                                        // caller.
                                        synchronized (waitLock) {
                                            done[0] = true;
                                            waitLock.notify();
                                        }
                                    }
                                });
                    } else {
                        synchronized (waitLock) {
                            done[0] = true;
                            waitLock.notify();
                        }
                    }
                }
            });
            synchronized (waitLock) {
                try {
                    // done is tested again after each wake-up. An InterruptedException leaves the
                    // loop early.
                    while (!done[0]) {
                        waitLock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            // data stays null after a failure, a disconnect or an early interruption, and the
            // method then returns null.
            if (byteStringWrapper.data != null) {
                return byteStringWrapper.data.toByteArray();
            }
        }
        return null;
    }

    /**
     * Uses the same blocking pattern as startSeExecuteApdu and differs only in the command
     * constant it sends.
     */
    @Override
    public byte[] startSeExecuteApduOpen(byte[] apdu) {
        if (checkCurrentDevice(null)) {
            Logger.logInfo("groot-ble", "BleService.startSeExecuteApduOpen " + ByteUtil.byteToString(apdu));
            final ByteStringWrapper byteStringWrapper = new ByteStringWrapper();
            final Object waitLock = new Object();
            final boolean[] done = new boolean[1];
            // the APDU is sent on the worker thread while this thread blocks for the answer
            ApduWorkerThread.getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (wearDevice.isConnected()) {
                        PbApi.sendRequest(wearDevice.getBleManager()
                                , PBRbp.CMD.DEV_NXP_OPEN_SE_EXECUTE_APDU
                                , apdu
                                , Crypto.CRYPTO.RC4
                                , 20000L
                                , APDU_ANSWER
                                , new AsyncCallback<ByteString, Error>() {
                                    @Override
                                    public void onSuccess(ByteString bytes) {
                                        byteStringWrapper.data = bytes;
                                        synchronized (waitLock) {
                                            done[0] = true;
                                            waitLock.notify();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        synchronized (waitLock) {
                                            done[0] = true;
                                            waitLock.notify();
                                        }
                                    }
                                });
                    } else {
                        synchronized (waitLock) {
                            done[0] = true;
                            waitLock.notify();
                        }
                    }
                }
            });
            synchronized (waitLock) {
                try {
                    while (!done[0]) {
                        waitLock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            if (byteStringWrapper.data != null) {
                return byteStringWrapper.data.toByteArray();
            }
        }
        return null;
    }

    /**
     * Sends DEV_SE_CLOSE with no payload, pairing with startSeOpen.
     */
    @Override
    public void startSeClose(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startSeClose");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_SE_CLOSE
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Chooses the command family by card kind. A physical type sends a gate delete; otherwise a
     * virtual type sends a white card delete. Both are keyed by the AID bytes. A card with both
     * set takes the gate path, and a card with neither sends nothing and leaves the callback
     * unanswered. A null card throws after logging.
     */
    @Override
    public void deleteGateCard(GateCard gateCard, final AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.deleteGateCard gateCard:" + GSON.toJson(gateCard));
            if (gateCard.getPhysicalType() != null) {
                PBGate.GateDeleteParam.Builder gateDeleteParam = PBGate.GateDeleteParam.newBuilder()
                        .setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(gateCard.getAid())));
                PbApi.sendRequest(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_GATE_START_DELETE
                        , gateDeleteParam.build().toByteArray()
                        , Crypto.CRYPTO.RC4
                        , 20000L
                        , null
                        , resultCallback);
            } else if (gateCard.getVirtualType() != null) {
                PBWhiteCard.WhiteCardDeleteParam whiteCardDeleteParam = PBWhiteCard.WhiteCardDeleteParam.newBuilder()
                        .setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(gateCard.getAid())))
                        .build();
                PbApi.sendRequest(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_WHITECARD_START_DELETE
                        , whiteCardDeleteParam.toByteArray()
                        , Crypto.CRYPTO.RC4
                        , 20000L
                        , null
                        , resultCallback);
            }
        }
    }

    /**
     * Acks go out through sendWithoutResponse, using the same physical-before-virtual choice as
     * deleteGateCard. A null card returns after logging without answering the callback.
     */
    @Override
    public void deleteGateCardAck(GateCard gateCard, int result, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startGateDeleteAck result:" + result);
            if (gateCard == null) {
                return;
            }
            if (gateCard.getPhysicalType() != null) {
                byte[] byteArray = PBGate.GateDeleteAck.newBuilder().setCode(result).build().toByteArray();
                PbApi.sendWithoutResponse(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_GATE_DELETE_ACK
                        , byteArray
                        , Crypto.CRYPTO.RC4
                        , resultCallback);
            } else if (gateCard.getVirtualType() != null) {
                PBWhiteCard.WhiteCardDeleteAck whiteCardDeleteAck = PBWhiteCard.WhiteCardDeleteAck.newBuilder().setCode(result).build();
                PbApi.sendWithoutResponse(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_WHITECARD_DELETE_ACK
                        , whiteCardDeleteAck.toByteArray()
                        , Crypto.CRYPTO.RC4
                        , resultCallback);
            }
        }
    }

    /**
     * Writes name and type for the card's kind, with physical taking precedence as in
     * deleteGateCard. A type without a case leaves the protobuf type unset.
     */
    @Override
    public void saveGateCard(GateCard gateCard, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.saveGateCard:" + GSON.toJson(gateCard));
            if (gateCard.getPhysicalType() != null) {
                PBGate.GateCardInfo.Builder gateCardInfo = PBGate.GateCardInfo.newBuilder();
                gateCardInfo.setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(gateCard.getAid())));
                gateCardInfo.setName(gateCard.getName());
                switch (gateCard.getPhysicalType()) {
                    case GATE_TYPE_COMPANY:
                        gateCardInfo.setType(PBGate.GateCardType.GATE_TYPE_COMPANY);
                        break;
                    case GATE_TYPE_HOME:
                        gateCardInfo.setType(PBGate.GateCardType.GATE_TYPE_HOME);
                        break;
                    case GATE_TYPE_COMMUNITY:
                        gateCardInfo.setType(PBGate.GateCardType.GATE_TYPE_COMMUNITY);
                        break;
                    case GATE_TYPE_BUILDING_UNIT:
                        gateCardInfo.setType(PBGate.GateCardType.GATE_TYPE_BUILDING_UNIT);
                        break;
                    case GATE_TYPE_MI:
                        gateCardInfo.setType(PBGate.GateCardType.GATE_TYPE_MI);
                        break;
                }
                PbApi.sendRequest(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_GATE_SET_INFO
                        , gateCardInfo.build().toByteArray()
                        , Crypto.CRYPTO.RC4
                        , 20000L
                        , null
                        , resultCallback);
            } else if (gateCard.getVirtualType() != null) {
                PBWhiteCard.WhiteCardInfo.Builder whiteCardInfo = PBWhiteCard.WhiteCardInfo.newBuilder()
                        .setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(gateCard.getAid())))
                        .setName(gateCard.getName());
                switch (gateCard.getVirtualType()) {
                    case CUSTOM:
                        whiteCardInfo.setType(PBWhiteCard.WhiteCardType.WHITECARD_TYPE_CUSTOMIZE);
                        break;
                    case MIJIA:
                        whiteCardInfo.setType(PBWhiteCard.WhiteCardType.WHITECARD_TYPE_MIJIA);
                        break;
                }
                PbApi.sendRequest(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_WHITECARD_SET_INFO
                        , whiteCardInfo.build().toByteArray()
                        , Crypto.CRYPTO.RC4
                        , 20000L
                        , null
                        , resultCallback);
            }
        }
    }

    @Override
    public void setDeviceCertificationInfo(Map data, AsyncCallback callback) {
        BleService.super.setDeviceCertificationInfo(data, callback);
    }

    /**
     * Sends DEV_GATE_START_CHECK with no payload.
     */
    @Override
    public void startGateCheck(AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startGateCheck");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_GATE_START_CHECK
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Converts the hex AID to bytes for the create request. startGateCreateAck later reports the
     * app's result code for it.
     */
    @Override
    public void startGateCreate(String aid, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startGateCheck");
            PBGate.GateCreateParam gateCreateParam = PBGate.GateCreateParam.newBuilder()
                    .setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(aid)))
                    .build();
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_GATE_START_CREATE
                    , gateCreateParam.toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Passes the int unchanged as the gate create ack code.
     */
    @Override
    public void startGateCreateAck(int result, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startGateCheck:" + result);
            PBGate.GateCreateAck.Builder builder = PBGate.GateCreateAck.newBuilder();
            builder.setCode(result);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_GATE_CREATE_ACK
                    , builder.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Read with Crypto.CRYPTO.OPEN. A card without a type in the reply keeps a null physical type,
     * so deleteGateCard and saveGateCard will not take the gate path for it.
     */
    @Override
    public void getGateCardList(final AsyncCallback<List<GateCard>, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startGetGateInfoList");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_GATE_GET_INFO_LIST
                    , null
                    , Crypto.CRYPTO.OPEN
                    , 20000L
                    , new PbApiParser<List<GateCard>>() {
                        @Override
                        public List<GateCard> parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBGate.GetGateInfoListResult result = PBGate.GetGateInfoListResult.parseFrom(bytes);
                            List<PBGate.GateCardInfo> gateCardInfoList = result.getCardInfosList();
                            List<GateCard> gateCardList = new ArrayList<>();
                            for (PBGate.GateCardInfo gateCardInfo : gateCardInfoList) {
                                GateCard gateCard = new GateCard();
                                gateCard.setAid(StringUtil.bytesToHexString(gateCardInfo.getAid().toByteArray()));
                                gateCard.setName(gateCardInfo.getName());
                                if (gateCardInfo.hasType()) {
                                    switch (gateCardInfo.getType()) {
                                        case GATE_TYPE_HOME:
                                            gateCard.setPhysicalType(GateCard.PhysicalType.GATE_TYPE_HOME);
                                            break;
                                        case GATE_TYPE_COMPANY:
                                            gateCard.setPhysicalType(GateCard.PhysicalType.GATE_TYPE_COMPANY);
                                            break;
                                        case GATE_TYPE_COMMUNITY:
                                            gateCard.setPhysicalType(GateCard.PhysicalType.GATE_TYPE_COMMUNITY);
                                            break;
                                        case GATE_TYPE_BUILDING_UNIT:
                                            gateCard.setPhysicalType(GateCard.PhysicalType.GATE_TYPE_BUILDING_UNIT);
                                            break;
                                        case GATE_TYPE_MI:
                                            gateCard.setPhysicalType(GateCard.PhysicalType.GATE_TYPE_MI);
                                            break;
                                    }
                                }
                                gateCardList.add(gateCard);
                            }
                            return gateCardList;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Each listed card gets a virtual type for the two known values, so deleteGateCard and
     * saveGateCard route it to the white card commands. An unknown type leaves it null.
     */
    @Override
    public void getBlankCardList(final AsyncCallback<List<GateCard>, Error> callback) {
        if (checkCurrentDevice(callback)) {
            Logger.logInfo("groot-ble", "BleService.getWhiteCardList");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_WHITECARD_GET_INFO_LIST
                    , null
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , new PbApiParser<List<GateCard>>() {
                        @Override
                        public List<GateCard> parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBWhiteCard.GetWhiteCardInfoListResult whiteCardResult = PBWhiteCard.GetWhiteCardInfoListResult.parseFrom(bytes);
                            List<GateCard> gateCardList = new ArrayList<>();
                            if (whiteCardResult.getCardInfosCount() > 0) {
                                for (PBWhiteCard.WhiteCardInfo whiteCardInfo : whiteCardResult.getCardInfosList()) {
                                    GateCard gateCard = new GateCard();
                                    gateCard.setAid(StringUtil.bytesToHexString(whiteCardInfo.getAid().toByteArray()));
                                    gateCard.setName(whiteCardInfo.getName());
                                    switch (whiteCardInfo.getType()) {
                                        case WHITECARD_TYPE_CUSTOMIZE:
                                            gateCard.setVirtualType(GateCard.VirtualType.CUSTOM);
                                            break;
                                        case WHITECARD_TYPE_MIJIA:
                                            gateCard.setVirtualType(GateCard.VirtualType.MIJIA);
                                            break;
                                    }
                                    gateCardList.add(gateCard);
                                }
                            }
                            return gateCardList;
                        }
                    }
                    , callback);
        }
    }

    /**
     * The AID goes out as bytes and the city name as the card name. The city id is set only when
     * it is non-empty, otherwise the field is left unset.
     */
    @Override
    public void startTransitCreateStart(String aid, String useCityName, String useCityId, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startTransitCreateStart aid:" + aid);
            PBTransit.TransitCreateParam.Builder transitCreateParam = PBTransit.TransitCreateParam.newBuilder();
            transitCreateParam.setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(aid)));
            transitCreateParam.setName(useCityName);
            if (!TextUtils.isEmpty(useCityId)) {
                transitCreateParam.setCityId(useCityId);
            }
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_TRANSIT_START_CREATE
                    , transitCreateParam.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * When Compat does not support this command, nothing is sent and the callback succeeds with
     * false. Otherwise the request is sent, and the callback succeeds with true once the band
     * confirms.
     */
    @Override
    public void startTransitRechargeStart(String aid, AsyncCallback<Boolean, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startTransitRechargeStart aid:" + aid);
            if (Compat.isSupported("transit_recharge_start", wearDevice.getPid(), wearDevice.getFwVer())) {
                PBTransit.TransitRechargeParam.Builder transitRechargeParam = PBTransit.TransitRechargeParam.newBuilder();
                transitRechargeParam.setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(aid)));
                PbApi.sendRequest(wearDevice.getBleManager()
                        , PBRbp.CMD.DEV_TRANSIT_RECHARGE_START
                        , transitRechargeParam.build().toByteArray()
                        , Crypto.CRYPTO.RC4
                        , 20000L
                        , null
                        , new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void data) {
                                if (resultCallback != null) {
                                    resultCallback.sendSuccessMessage(true);
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                if (resultCallback != null) {
                                    resultCallback.sendFailureMessage(error);
                                }
                            }
                        });
            } else {
                if (resultCallback != null) {
                    resultCallback.sendSuccessMessage(false);
                }
            }
        }
    }

    /**
     * Passes the int unchanged as the transit create ack code.
     */
    @Override
    public void startTransitCreateAck(int result, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startTransitCreateAck result:" + result);
            PBTransit.TransitCreateAck.Builder transitCreateAck = PBTransit.TransitCreateAck.newBuilder();
            transitCreateAck.setCode(result);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_TRANSIT_CREATE_ACK
                    , transitCreateAck.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Passes the int unchanged as the transit recharge ack code.
     */
    @Override
    public void startTransitRechargeAck(int result, final AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startTransitRechargeAck");
            PBTransit.TransitRechargeAck.Builder transitRechargeAck = PBTransit.TransitRechargeAck.newBuilder();
            transitRechargeAck.setCode(result);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_TRANSIT_RECHARGE_ACK
                    , transitRechargeAck.build().toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Read with Crypto.CRYPTO.OPEN. The AID and the NFC setting are turned into hex text, the same
     * form that startTransitSetUseCity converts back to bytes.
     */
    @Override
    public void startTransitGetList(final AsyncCallback<List<TransitCard>, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startTransitGetList");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_TRANSIT_GET_LIST
                    , null
                    , Crypto.CRYPTO.OPEN
                    , 20000L
                    , new PbApiParser<List<TransitCard>>() {
                        @Override
                        public List<TransitCard> parse(ByteString bytes) throws InvalidProtocolBufferException {
                            PBTransit.TransitList list = PBTransit.TransitList.parseFrom(bytes);
                            List<TransitCard> transitCardList = new ArrayList<>();
                            // parseFrom returns a message or throws, so this test always passes.
                            // An empty reply gives an empty list.
                            if (list != null) {
                                List<PBTransit.TransitInfo> transitInfoList = list.getInfosList();
                                for (int i = 0; i < transitInfoList.size(); i++) {
                                    PBTransit.TransitInfo transitInfo = transitInfoList.get(i);
                                    TransitCard transitCard = new TransitCard();
                                    transitCard.setAid(StringUtil.bytesToHexString(transitInfo.getAid().toByteArray()));
                                    transitCard.setUseCityId(transitInfo.getUseCityId());
                                    transitCard.setUseCityName(transitInfo.getUseCityName());
                                    transitCard.setNfcSetting(StringUtil.bytesToHexString(transitInfo.getNfcSetting().toByteArray()));
                                    transitCardList.add(transitCard);
                                }
                            }
                            return transitCardList;
                        }
                    }
                    , resultCallback);
        }
    }

    /**
     * Converts the hex AID and NFC setting from startTransitGetList back to bytes, so a listed
     * card can be sent back with a changed city.
     */
    @Override
    public void startTransitSetUseCity(TransitCard transitCard, AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startTransitSetUseCity" + GSON.toJson(transitCard));
            PBTransit.TransitSetUseCityParam transitSetUseCityParam = PBTransit.TransitSetUseCityParam.newBuilder()
                    .setAid(ByteString.copyFrom(StringUtil.hexStringToBytes(transitCard.getAid())))
                    .setUseCityId(transitCard.getUseCityId())
                    .setUseCityName(transitCard.getUseCityName())
                    .setNfcSetting(ByteString.copyFrom(StringUtil.hexStringToBytes(transitCard.getNfcSetting())))
                    .build();
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_TRANSIT_SET_USE_CITY
                    , transitSetUseCityParam.toByteArray()
                    , Crypto.CRYPTO.RC4
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Sent with Crypto.CRYPTO.OPEN and no payload. startActivateSeResult reports the outcome code
     * afterwards, also with OPEN.
     */
    @Override
    public void startActivateSeStart(final AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            Logger.logInfo("groot-ble", "BleService.startActivateSeStart");
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_ACTIVATE_SE_START
                    , null
                    , Crypto.CRYPTO.OPEN
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Wraps the int unchanged in a SeActivateResult and logs the built message before sending it.
     */
    @Override
    public void startActivateSeResult(int result, final AsyncCallback<Void, Error> resultCallback) {
        if (checkCurrentDevice(resultCallback)) {
            PBDevice.SeActivateResult activateResult = PBDevice.SeActivateResult.newBuilder()
                    .setCode(result)
                    .build();
            Logger.logInfo("groot-ble", "BleService.startActivateSeResult " + activateResult);
            PbApi.sendRequest(wearDevice.getBleManager()
                    , PBRbp.CMD.DEV_ACTIVATE_SE_RESULT
                    , activateResult.toByteArray()
                    , Crypto.CRYPTO.OPEN
                    , 20000L
                    , null
                    , resultCallback);
        }
    }

    /**
     * Sport time, dial install check, last charging time and music push defer to the BleService
     * defaults, without a device check.
     */
    @Override
    public void getCurrentSportTime(AsyncCallback callback) {
        BleService.super.getCurrentSportTime(callback);
    }

    @Override
    public void getCouldInstallIsDialog(AsyncCallback callback) {
        BleService.super.getCouldInstallIsDialog(callback);
    }

    @Override
    public void lastChargingTime(AsyncCallback callback) {
        BleService.super.lastChargingTime(callback);
    }

    @Override
    public void pushMusicInfo(MusicInfo musicInfo, AsyncCallback callback) {
        BleService.super.pushMusicInfo(musicInfo, callback);
    }
}
