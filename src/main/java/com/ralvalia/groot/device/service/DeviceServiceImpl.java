/*
 * Implements the device module service by delegating to DeviceCenter, the BLE service it exposes,
 * AppNotificationManager, OtaManager, WeatherManager and SharedPrefsDevice. start has to run
 * before global status events reach this class's listeners. It registers one relay listener with
 * DeviceCenter, which forwards each event to every non-null entry in listeners, and a command
 * listener that answers or rejects calls. Most BLE reads and writes first check that a device is
 * connected; if none is, they return without calling the callback, some after logging an error.
 * After a data sync, watches also receive the user profile, weather and phone language.
 */
package com.ralvalia.groot.device.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.manager.OtaManager;
import com.ralvalia.groot.device.manager.WeatherManager;
import com.ralvalia.groot.device.model.Repository;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.device.notification.AppNotificationManager;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.MusicInfo;
import com.ralvalia.groot.global.model.entity.DeviceRunState;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.ModuleServiceType;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceServiceImpl implements DeviceService {
    /**
     * Simple class name, used as the log tag for every entry this class writes except those in
     * logNotificationStatus.
     */
    public final String tag = getClass().getSimpleName();

    /**
     * Delivery follows registration order, and addGlobalStatusListener skips listeners already
     * present by equals.
     */
    public final List<OnGlobalStatusListener> listeners = new ArrayList<>();

    @Override
    public void start(Context context, boolean firstLoad) {
        Logger.logInfo(tag, "DeviceService.init");
        // Each status event from DeviceCenter is forwarded to every registered listener in list
        // order, skipping null entries. Once this relay is in place, listeners added before or
        // after start all receive events.
        DeviceCenter.getInstance().addGlobalStatusListener(new OnGlobalStatusListener() {
            @Override
            public void onReady() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onReady();
                    }
                }
            }

            @Override
            public void onRefresh() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            }

            @Override
            public void onSync() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onSync();
                    }
                }
            }

            @Override
            public void onSwitch() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onSwitch();
                    }
                }
            }

            @Override
            public void onReset() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onReset();
                    }
                }
            }

            @Override
            public void onConnected() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            }

            @Override
            public void onConnecting() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onConnecting();
                    }
                }
            }

            @Override
            public void onDisconnected() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
            }

            @Override
            public void onUnbind() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onUnbind();
                    }
                }
            }

            @Override
            public void onBleClose() {
                for (OnGlobalStatusListener listener : listeners) {
                    if (listener != null) {
                        listener.onBleClose();
                    }
                }
            }
        });

        // Only the two call commands are handled; for other commands, and for the data and
        // callback arguments, nothing happens here.
        addCommandListener(new OnDeviceCommandListener() {
            @Override
            public void onReceive(DeviceCmd cmd, Object data, AsyncCallback cb) {
                switch (cmd) {
                    case APP_NOTIFICATION_REJECT_CALL:
                        AppNotificationManager.getInstance().rejectCall();
                        break;
                    case APP_NOTIFICATION_ANSWER_CALL:
                        AppNotificationManager.getInstance().acceptCall();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void toggleNotificationListenerService() {
        AppNotificationManager.getInstance().toggleNotificationListenerService();
    }

    @Override
    public void setAutoConnect(boolean autoConnect) {
        DeviceCenter.getInstance().onAppForeground(autoConnect);
    }

    @Override
    public void addGlobalStatusListener(OnGlobalStatusListener listener) {
        // Duplicate registrations are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeGlobalStatusListener(OnGlobalStatusListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    @Override
    public void uploadDeviceData(DataUploadAsyncCallback<Integer, Error> cb) {
        DeviceCenter.getInstance().startSyncData(cb);
    }

    @Override
    public BleService<Device> getBleService() {
        // The BLE reads and writes below go through this service, which is fetched from
        // DeviceCenter on each call rather than cached.
        return DeviceCenter.getInstance().getWearBleService();
    }

    /**
     * True when a current device exists and it is a watch; false for other device types.
     */
    @Override
    public boolean isWatch() {
        Device device = getDevice();
        if (device == null) {
            return false;
        }
        return device.getType() == Device.Type.WATCH;
    }

    @Override
    public boolean isSyncing() {
        // Reports DeviceCenter's pending-refresh flag as the syncing state.
        return DeviceCenter.getInstance().isPendingRefresh();
    }

    @Override
    public void onLoggedOut() {
        Logger.logInfo(tag, "onUserLogout");

        // The bond is removed only for a watch that is already bonded. A removal failure is
        // logged, and cache clearing still runs.
        Device device = getDevice();
        if (device != null) {
            String deviceMac = device.getMac();
            if (isWatch() && BleUtil.hasBond(deviceMac)) {
                Logger.logInfo(tag, "onUserLogout removeBond mac=" + deviceMac);
                try {
                    BleUtil.removeBond(deviceMac);
                } catch (Exception ex) {
                    Logger.logError(tag, "onUserLogout removeBond error:" + ExceptionUtils.getStackMessage(ex));
                }
            }
        }

        // Runs even when there is no current device.
        DeviceCenter.getInstance().clearDeviceCacheData();
    }

    @Override
    public void onLoggedIn() {
        Logger.logInfo(tag, "onUserLogin");
        // Login refreshes the bind entry with true, while a regained network connection in
        // onNetworkChanged passes false.
        Repository.refreshBindEntry(true);
    }

    @Override
    public void addCommandListener(OnDeviceCommandListener listener) {
        DeviceCenter.getInstance().addCommandListener(listener);
    }

    @Override
    public void syncSystemLanguage() {
        // The connection check comes before the OTA and preference checks, so a disconnected
        // device is always logged as not connected.
        if (!isConnected()) {
            Logger.logError(tag, "syncSystemLanguage device not connect");
            return;
        }

        // Returns when an OTA is running or the device language does not follow the phone.
        if (AppRuntime.isOtaRunning || !SharedPrefsDevice.isDeviceLangWithPhone()) {
            Logger.logError(tag, "syncSystemLanguage current device no need sync lang");
            return;
        }

        Locale locale;
        // From Android N on, the first entry of the default LocaleList, the user's top preferred
        // language, is sent; older versions use LocaleUtil.getDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = LocaleUtil.getDefault();
        }
        // The log message is formatted with LocaleUtil's default locale, whatever locale is being
        // sent.
        Logger.logInfo(tag, String.format(LocaleUtil.getDefault(), "syncSystemLanguage locale=%s_%s", locale.getLanguage(), locale.getCountry()));
        // The result is only logged; callers of syncSystemLanguage get no outcome.
        getBleService().setDeviceLanguage(locale, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void data) {
                Logger.logInfo(tag, "syncSystemLanguage onSuccess");
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(tag, "setDeviceLanguage onFailure:" + error);
            }
        });
    }

    @Override
    public void syncDataFinished() {
        // The sync-finished broadcast is sent whether or not the device is a watch.
        Intent intent = new Intent(AppRuntime.dataSyncFinishAction);
        // LocalBroadcastManager delivers the intent only to receivers registered in this app
        // process.
        LocalBroadcastManager.getInstance(AppRuntime.application).sendBroadcast(intent);

        if (isWatch()) {
            Logger.logInfo(tag, "syncDataFinished start fetchWeather");
            UserService service = ModuleManager.getInstance().getUserService();
            // The profile is pushed only when the user service, its profile and the inner profile
            // object are all present. setUserInfo gets no callback, so its result is not observed.
            if (service != null) {
                PersonProfile personProfile = service.getAccountInfo().getProfile();
                if (personProfile != null) {
                    PersonProfile.Profile profile = personProfile.getList();
                    if (profile != null) {
                        getBleService().setUserInfo(profile, null);
                    }
                }
            }

            // Weather and language are synced after the profile, and syncSystemLanguage runs its
            // own connection and preference checks.
            WeatherManager.getInstance().syncWeather();
            syncSystemLanguage();
        }
    }

    @Override
    public Device getDevice() {
        return DeviceCenter.getInstance().getCurrentDevice();
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public void refreshDeviceList(AsyncCallback<Void, Error> cb) {
        // Passes true to DeviceCenter.refreshAllDeviceList and hands the callback on unchanged.
        DeviceCenter.getInstance().refreshAllDeviceList(true, cb);
    }

    @Override
    public void connect(AsyncCallback<Void, Error> cb) {
        DeviceCenter.getInstance().connect(cb);
    }

    @Override
    public void getDeviceLogFile(AsyncCallback<Integer, Error> cb) {
        // With no connected device, the callback is never called and nothing is logged.
        // getDeviceRunState, getTargetStep, setTargetStep and the raw-data methods behave the same
        // way.
        if (DeviceCenter.getInstance().isDeviceConnected()) {
            DeviceCenter.getInstance().getWearBleService().getDeviceLogFile(cb);
        }
    }

    @Override
    public void getDeviceRunState(AsyncCallback<DeviceRunState, Error> cb) {
        if (isConnected()) {
            DeviceCenter.getInstance().getWearBleService().getDeviceRunState(cb);
        }
    }

    @Override
    public void getTargetCalories(AsyncCallback<Integer, Error> cb) {
        // When no device is connected, only an error is logged and cb is not called;
        // getTargetSportTime, setTargetCalories, setTargetSportTime and setUnitSetting use the
        // same guard.
        if (!isConnected()) {
            Logger.logError(tag, "getTargetCalories device not connect");
            return;
        }

        getBleService().getTargetCalories(cb);
    }

    @Override
    public void getTargetSportTime(AsyncCallback<Integer, Error> cb) {
        if (!isConnected()) {
            Logger.logError(tag, "getTargetSportTime device not connect");
            return;
        }

        getBleService().getTargetSportTime(cb);
    }

    @Override
    public void getTargetStep(AsyncCallback<Integer, Error> cb) {
        if (DeviceCenter.getInstance().isDeviceConnected()) {
            getBleService().getTargetStep(cb);
        }
    }

    @Override
    public boolean isConnected() {
        return DeviceCenter.getInstance().isDeviceConnected();
    }

    @Override
    public boolean isConnecting() {
        return DeviceCenter.getInstance().isConnectingState();
    }

    @Override
    public boolean isDeviceEmpty() {
        // Reads the stored device list from SharedPrefsDevice, not the in-memory list that
        // getDeviceList returns from DeviceCenter.
        return SharedPrefsDevice.getDeviceList().isEmpty();
    }

    @Override
    public void fetchNotificationSetting() {
        // No callback is passed, so the result of the fetch is not reported to the caller.
        AppNotificationManager.getInstance().fetchNotificationSetting(null);
    }

    @Override
    public List<Device> getDeviceList() {
        return DeviceCenter.getInstance().getDeviceListInstance();
    }

    @Override
    public void logNotificationStatus() {
        // Writes one snapshot of notification state under the groot-runtime tag: the stored
        // setting, the listener, phone, SMS and screen switches, and the setting held by
        // AppNotificationManager as JSON.
        Logger.logInfo("groot-runtime", "local NotificationSetting:" + SharedPrefsDevice.getNotificationSetting());
        Logger.logInfo("groot-runtime", "isNotificationListenerEnabled:" + AppNotificationManager.getInstance().isNotificationListenerEnabled());
        Logger.logInfo("groot-runtime", "isPhoneEnable:" + AppNotificationManager.getInstance().isPhoneEnabled());
        Logger.logInfo("groot-runtime", "isSmsEnable:" + AppNotificationManager.getInstance().isSmsEnabled());
        Logger.logInfo("groot-runtime", "screenSettingEnable:" + AppNotificationManager.getInstance().isPackageEnabled("ralvalia.power") + " isScreenOn:" + AppNotificationManager.getInstance().isScreenInteractive());
        Logger.logInfo("groot-runtime", "flash NotificationSetting:" + GSON.toJson(AppNotificationManager.getInstance().getNotificationSetting()));
    }

    @Override
    public void pushMusicInfo(MusicInfo musicInfo, AsyncCallback<Void, Error> cb) {
        if (!isConnected()) {
            Logger.logError(tag, "pushMusic device not connect and return");
            return;
        }

        Device device = getDevice();
        if (device != null) {
            boolean pidSync = false;
            // For a device whose getPid() returns 14, the music-control switch comes from
            // SharedPrefsDevice; for any other device it comes from the MUSIC_CONTROL property.
            if (device.getPid() == 14) {
                pidSync = SharedPrefsDevice.isMusicControl();
            } else {
                Object pidSyncObj = device.getProperties().get("MUSIC_CONTROL");
                // A missing or non-Boolean property leaves pidSync false, so no music info is
                // pushed. The callback is not called in that case, nor when there is no current
                // device.
                if (pidSyncObj instanceof Boolean) {
                    pidSync = (Boolean) pidSyncObj;
                }
            }
            if (pidSync) {
                getBleService().pushMusicInfo(musicInfo, cb);
            }
        }
    }

    @Override
    public MutableLiveData<Boolean> getConnectionState() {
        // Returns DeviceCenter's shared MutableLiveData instance, so observers here see the same
        // updates as every other user of it.
        return DeviceCenter.getInstance().getHasDeviceLiveData();
    }

    @Override
    public void fetchRepairFile(AsyncCallback<RepairFileInfo, Error> cb) {
        DeviceCenter.getInstance().checkRepair(cb);
    }

    @Override
    public ModuleServiceType getType() {
        return ModuleServiceType.DEVICE;
    }

    @Override
    public void setTargetCalories(int target, AsyncCallback<Void, Error> cb) {
        if (!isConnected()) {
            Logger.logError(tag, "setTargetCalories device not connect");
            return;
        }

        getBleService().setTargetCalories(target, cb);
    }

    @Override
    public void setTargetSportTime(int target, AsyncCallback<Void, Error> cb) {
        if (!isConnected()) {
            Logger.logError(tag, "setTargetSportTime device not connect");
            return;
        }

        getBleService().setTargetSportTime(target, cb);
    }

    @Override
    public void setTargetStep(int target, AsyncCallback<Void, Error> cb) {
        if (DeviceCenter.getInstance().isDeviceConnected()) {
            getBleService().setTargetStep(target, cb);
        }
    }

    @Override
    public void setUnitSetting(int timeUnit, int tempUnit, int distanceUnit, AsyncCallback<Void, Error> cb) {
        if (!isConnected()) {
            Logger.logError(tag, "setUnitSetting device not connect");
            return;
        }

        getBleService().setUnitSetting(timeUnit, tempUnit, distanceUnit, cb);
    }

    @Override
    public void startGetRawDataOnline(AsyncCallback<Void, Error> cb) {
        if (DeviceCenter.getInstance().isDeviceConnected()) {
            DeviceCenter.getInstance().startRawDataOnline(cb);
        }
    }

    @Override
    public void stopGetRawDataOnline(AsyncCallback<Void, Error> cb) {
        if (DeviceCenter.getInstance().isDeviceConnected()) {
            DeviceCenter.getInstance().stopRawDataOnline(cb);
        }
    }

    @Override
    public void checkFirmwareUpdate(AsyncCallback<FirmwareUpdateInfo, Error> cb) {
        // checkFirmware receives null as its first argument, and the result arrives through cb.
        DeviceCenter.getInstance().checkFirmware(null, cb);
    }

    @Override
    public void stopOta() {
        // OtaManager.stopOta receives null, so the outcome of the stop is not reported.
        OtaManager.getInstance().stopOta(null);
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // Only a regained connection triggers a refresh; losing the network does nothing here.
        if (connected) {
            Repository.refreshBindEntry(false);
        }
    }

    @Override
    public void removeCommandListener(OnDeviceCommandListener listener) {
        DeviceCenter.getInstance().removeCommandListener(listener);
    }
}
