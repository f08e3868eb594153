/*
 * Keeps the user's wearable devices, the selected one and its Bluetooth connection state, and
 * links device events to the server and to app listeners through a lazily created singleton.
 * Construction loads BleService implementations by device model, restores the saved device list,
 * registers a Bluetooth broadcast receiver and observes the status LiveData so that each state
 * change reaches the global status listeners on the UI handler. connect refreshes the server list,
 * which syncDeviceList merges into deviceMap and deviceList and persists, then picks the current
 * or first device, switches bleService to its model and logs the device in on a worker thread.
 * Listeners attached per device by setupDeviceListeners turn connection events into
 * sendDeviceStatus calls and send device commands to uploads, weather, music control or registered
 * command listeners. currentDid, deviceMap, deviceList, bleService and the connecting flag are the
 * state these methods share.
 */
package com.ralvalia.groot.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.PermissionChecker;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.musiccontrol.MusicControlHelper;
import groot.device.DeviceCommandHelper;

import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.manager.ConnectManager;
import com.ralvalia.groot.device.band.model.entity.BindDeviceResult;
import com.ralvalia.groot.device.band.model.entity.ServerDevice;
import com.ralvalia.groot.device.band.model.entity.ServerMijiaDevice;
import com.ralvalia.groot.device.manager.WeatherManager;
import com.ralvalia.groot.device.model.Repository;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.device.model.entity.BindDeviceThirdResult;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.constants.DeviceModel;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnBindSyncListener;
import com.ralvalia.groot.global.device.listener.OnCurrentDeviceListener;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.GetServerRalvaliaUnbindTokenResult;
import com.ralvalia.groot.global.device.model.RalvaliaBindToken;
import com.ralvalia.groot.global.device.model.UnBindDeviceResult;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain;
import com.ralvalia.groot.global.model.entity.DataDomain;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.HealthSleepResult;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.global.model.entity.SportRecordDomain;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.MainService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.thread.ThreadPool;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.component.download.OkDownloadClient;
import com.ralvalia.groot.lib.component.download.OnDownloadListener;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.lib.common.DiffLiveData;
import com.ralvalia.music_control.MusicControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * 设备中心
 */
public class DeviceCenter {
    private static final String TAG = "groot-device-center";
    /**
     * Guards the double-checked creation in getInstance; instance is volatile so that another
     * thread does not see a half-built object.
     */
    public static final Object instanceLock = new Object();
    public static volatile DeviceCenter instance;
    /**
     * Guards only the connecting flag, through isConnectingFlag and setConnectingFlag; no other
     * field is read or written under it.
     */
    public final Object connectLock = new Object();
    /**
     * The service that switchBleService picked for the current device's model. It stays null until
     * a lookup in bleServices finds a service, and a lookup that misses sets it back to null.
     */
    public BleService<Device> bleService;
    /**
     * An empty or null value means no selection, and getCurrentDevice then returns null. A did
     * that is missing from deviceMap also gives null, even when the field is not empty.
     */
    public String currentDid; //当前选中的设备did
    /**
     * Set by bindDevice. While it is non-null, getBindingOrCurrentDevice returns it, and bind-sync
     * refreshes also pull the Ralvalia list.
     */
    public Device bindingDevice;//绑定中的新设备
    /**
     * Set when connect starts. It is cleared by a login result, device state events, Bluetooth
     * turning off or explicit resets, and while it is true, further connect calls return at once
     * without calling their callback.
     */
    public boolean connecting = false;
    /**
     * Ordered list that is persisted through SharedPrefsDevice and used by connect to pick the
     * first device when none is current. After initLocalDeviceList it may hold entries that
     * deviceMap lacks, because only wear pids are mapped there.
     */
    public final List<Device> deviceList = new ArrayList<>();
    public final Map<String, Device> deviceMap = new HashMap<>();//did对应的设备

    /**
     * Written only through sendDeviceStatus, which sets it on the UI handler; status is the
     * read-only view observed in the constructor.
     */
    public final DiffLiveData<Device.State> mutableStatus = new DiffLiveData<>();
    public final LiveData<Device.State> status = mutableStatus;

    /**
     * Posted true or false whenever devices are added, removed or cleared, so its value trails the
     * calls that post it.
     */
    public final DiffLiveData<Boolean> hasDeviceLiveData = new DiffLiveData<>();
    /**
     * Both listener lists skip duplicates on add through contains, which uses equals.
     */
    public List<OnGlobalStatusListener> globalStatusListeners = new ArrayList<>();
    public List<OnDeviceCommandListener> commandListeners = new ArrayList<>();
    /**
     * The most recent firmware download. downloadFirmware cancels it before replacing it, so only
     * one download runs through this field.
     */
    public OkDownloadClient downloadClient;
    /**
     * Set only by the non-debug branch of checkFirmwareUpdate, from the server's hasNew flag.
     */
    public boolean pendingRefresh; //检查到有新固件的标志

    /**
     * Product ids accepted as wearables by isWearPid and initLocalDeviceList; extraPids gets a
     * copy of the same entries.
     */
    public List<Integer> wearPids;
    public List<Integer> extraPids;

    /**
     * Keyed by Mi did. refreshMiPendingDeviceList rebuilds it, and isBindMijia and connectDevice's
     * EMPTY-versus-FAILURE choice read it.
     */
    public final Map<String, ServerMijiaDevice> mijiaDeviceMap = new HashMap<>();
    /**
     * Keyed by each loaded service's getDeviceModel; switchBleService maps product ids onto these
     * keys.
     */
    public SparseArray<BleService<Device>> bleServices = new SparseArray<>();

    /**
     * The order inside matters: bleServices must be filled and initPids run before
     * initLocalDeviceList, because that method calls buildDevice, which needs a service, and it
     * also reads wearPids.
     */
    public DeviceCenter() {
        // ServiceLoader finds every BleService implementation registered on the classpath. Only
        // WEAR types are stored, and a later service with the same model replaces an earlier one
        // in the SparseArray.
        ServiceLoader<BleService> bleServiceLoader = ServiceLoader.load(BleService.class);
        for (BleService service : bleServiceLoader) {
            Logger.logInfo(TAG, "DeviceCenter bleServiceLoader:" + service.getClass().getName());
            switch (service.getDeviceType()) {
                case WEAR:
                    bleServices.put(service.getDeviceModel(), service);
                    break;
            }
        }
        initPids();
        initLocalDeviceList();
        //监听蓝牙开关和绑定状态修改
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Bluetooth turning off or being off clears the connecting flag. Bluetooth on emits OPEN,
        // clears the flags and starts a new connect. Other actions are only logged.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(BluetoothAdapter.ACTION_STATE_CHANGED, intent.getAction())) {
                    // The default 0 matches none of the four adapter state cases, so an intent
                    // without the extra changes nothing.
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (status) {
                        case BluetoothAdapter.STATE_OFF:
                            Logger.logInfo(TAG, "DeviceCenter bluetooth status: STATE_OFF");
                            setConnectingFlag(false);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Logger.logInfo(TAG, "DeviceCenter bluetooth status: STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Logger.logInfo(TAG, "DeviceCenter bluetooth status: STATE_TURNING_OFF");
                            setConnectingFlag(false);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Logger.logInfo(TAG, "DeviceCenter bluetooth status: STATE_ON");
                            sendDeviceStatus(Device.State.OPEN);
                            setConnectingFlag(false);
                            // Both connecting flags are reset before connect, so a flag left over
                            // from before the radio went down cannot make connect return early.
                            ConnectManager.setPolicyConnecting(false);
                            // A receiver registered without a handler runs on the main thread, so
                            // this connect goes ahead directly instead of re-posting itself.
                            connect(null);
                            break;
                    }
                } else if (TextUtils.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED, intent.getAction())) {
                    // This branch only logs the address and whether the new state is connected; it
                    // changes no state.
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
                    if (bluetoothDevice != null) {
                        Logger.logInfo(TAG, "ACTION_CONNECTION_STATE_CHANGED bluetoothDevice=" + bluetoothDevice.getAddress() + "  state=" + (state == BluetoothAdapter.STATE_CONNECTED)
                        );
                    }
                } else {
                    Logger.logInfo(TAG, "BroadcastReceiver receiver=" + intent.getAction());
                }
            }
        };
        // No reference to the receiver is kept, so nothing here can unregister it, and it stays
        // registered on the application for as long as the process lives.
        AppRuntime.application.registerReceiver(receiver, intentFilter);

        // observeForever has no lifecycle owner, so this observer lasts as long as the singleton.
        // Each change is posted again to the UI handler before listeners are called.
        status.observeForever(new Observer<Device.State>() {
            @Override
            public void onChanged(final Device.State state) {
                Logger.logInfo(TAG, "currentStatus onChanged state=" + state);
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch (state) {
                            case CONNECTING:
                                for (OnGlobalStatusListener item : globalStatusListeners) {
                                    item.onConnecting();
                                }
                                break;
                            case CONNECTED:
                                for (OnGlobalStatusListener item : globalStatusListeners) {
                                    item.onConnected();
                                }
                                break;
                            case BIND:
                                for (OnGlobalStatusListener item : globalStatusListeners) {
                                    item.onBind();
                                }
                                break;
                            case UNBIND:
                                // PbApi is reset before listeners hear UNBIND, and also on
                                // DISCONNECTED and CLOSE.
                                PbApi.reset();
                                for (OnGlobalStatusListener item : globalStatusListeners) {
                                    item.onUnbind();
                                }
                                break;
                            case DISCONNECTED:
                                PbApi.reset();
                                // The flag is cleared on every DISCONNECTED, but listeners are
                                // told only while a current device still resolves, so a disconnect
                                // that follows doUnbind notifies no one.
                                setConnectingFlag(false);
                                if (getCurrentDevice() != null) {
                                    for (OnGlobalStatusListener item : globalStatusListeners) {
                                        item.onDisconnected();
                                    }
                                }
                                break;
                            case OPEN:
                                for (OnGlobalStatusListener item : globalStatusListeners) {
                                    item.onBleOpen();
                                }
                                break;
                            case CLOSE:
                                PbApi.reset();
                                for (OnGlobalStatusListener item : globalStatusListeners) {
                                    item.onBleClose();
                                }
                                break;
                            case EMPTY:
                                for (OnGlobalStatusListener item : globalStatusListeners) {
                                    item.onEmpty();
                                }
                                break;
                            case FAILURE:
                                setConnectingFlag(false);
                                for (OnGlobalStatusListener item : globalStatusListeners) {
                                    item.onFailure();
                                }
                                break;
                        }
                    }
                });
            }
        });
        //非阻塞，异步处理
        Repository.refreshProducts(true, new AsyncCallback<List<BindEntry.Product>, Error>() {
            @Override
            public void onSuccess(List<BindEntry.Product> productList) {
                Logger.logInfo(TAG, "fetchProductList:" + GSON.toJson(productList));
            }

            @Override
            public void onFailure(Error error) {

            }
        });
    }

    /**
     * The first call builds the singleton, which reads saved prefs, registers the receiver and
     * registers the LiveData observer, so AppRuntime.application must already be set.
     */
    public static DeviceCenter getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    Logger.logInfo("groot-device", "DeviceCenter.init");
                    instance = new DeviceCenter();
                }
            }
        }
        return instance;
    }

    public void addGlobalStatusListener(OnGlobalStatusListener globalStatusListener) {
        if (!globalStatusListeners.contains(globalStatusListener)) {
            globalStatusListeners.add(globalStatusListener);
        }
    }

    /**
     * The server unbind comes first. Local state changes only when the server returns true. After
     * that the callback reports success even if the device-side unbind fails or throws, and a
     * false server result or a network failure reports failure.
     */
    public void unbind(final AsyncCallback<Void, Error> callback) {
        final Device device = getCurrentDevice();
        if (device != null) {
            //发送解绑消息云端，成功后执行客户端解绑
            DeviceModuleApi.unbindDevice(device.getDid(), new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    Logger.logInfo(TAG, "unbind unbindRalvaliaByDid onSuccess:" + result);
                    // getResult is a Boolean that is unboxed here; only true moves on to local
                    // removal.
                    if (result.getResult()) {
                        deviceList.remove(device);
                        // When other devices remain, the first becomes current. When none remain,
                        // currentDid keeps the old did, but getCurrentDevice returns null because
                        // the map entry is removed next.
                        if (!deviceList.isEmpty()) {
                            currentDid = deviceList.get(0).getDid();
                        }
                        SharedPrefsDevice.setDeviceList(deviceList);
                        deviceMap.remove(device.getDid());
                        getHasDeviceLiveData().postValue(!deviceMap.isEmpty());
                        try {
                            device.unbind(new AsyncCallback<Void, Error>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    if (bleService != null) {
                                        bleService.release(null);
                                    }
                                    if (callback != null) {
                                        callback.sendSuccessMessage(null);
                                    }
                                }

                                @Override
                                public void onFailure(Error error) {
                                    if (bleService != null) {
                                        bleService.release(null);//释放所有资源
                                    }
                                    if (callback != null) {
                                        //如果设备端连不上，只要云端解绑成功则返回成功
                                        callback.sendSuccessMessage(null);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logError(TAG, "device.unbind Exception:" + ExceptionUtils.getStackMessage(e));
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.sendFailureMessage(new Error("server unbind fail"));
                        }
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "unbind unbindRalvaliaByDid onFailure:" + error);
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new Error("current device is null"));
            }
        }
    }

    /**
     * Forwarded to the wear service only when isDeviceConnected holds; otherwise the change is
     * only logged.
     */
    public void onAppForeground(boolean appForeground) {
        Logger.logInfo(TAG, "DeviceCenter.appForeground:" + appForeground);
        if (isDeviceConnected()) {
            getWearBleService().appForeground(appForeground, null);
        }
    }

    /**
     * 本地执行解绑
     *
     * @param did
     */
    public final void doUnbind(final String did) {
        Logger.logInfo(TAG, "DeviceCenter.doUnbind did:" + did);
        if (TextUtils.isEmpty(did)) {
            return;
        }

        // The map removal matches the did exactly, while the list loop below ignores case, so a
        // list entry whose did differs only in case is also dropped.
        deviceMap.remove(did);
        getHasDeviceLiveData().postValue(!deviceMap.isEmpty());

        Iterator<Device> iterator = deviceList.iterator();
        while (iterator.hasNext()) {
            Device device = iterator.next();
            if (did.equalsIgnoreCase(device.getDid())) {
                iterator.remove();
            }
        }
        Logger.logInfo(TAG, "DeviceCenter.doUnbind" + GSON.toJson(deviceList));
        SharedPrefsDevice.setDeviceList(deviceList);
        // The saved current did is removed whether or not the unbound device was the selected one.
        SharedPrefsDevice.removeCurrentDid();
        //发送解绑消息到云端
        DeviceModuleApi.unbindDevice(did, new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "DeviceCenter.doUnbind unbindRalvaliaByDid onFailure:" + error);
            }

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                Logger.logInfo(TAG, "DeviceCenter.doUnbind unbindRalvaliaByDid onSuccess:" + result);
            }
        });

        // Clearing the selection even when other devices remain makes the next connect fall back
        // to deviceList.get(0), and connectDevice then adopts that did because currentDid is
        // empty.
        currentDid = "";
        if (bleService != null) {
            bleService.release(null);//释放所有资源
        }
    }

    /**
     * 绑定新设备
     *
     * @param device
     * @param callback
     */
    public void bindDevice(Device device, final OnDeviceBindListener callback) {
        Logger.logInfo(TAG, "bind device:" + device);
        if (isWearPid(device.getPid())) {
            switchBleService(device.getPid());
            // The device is rebuilt by the service chosen for its pid and given the same listeners
            // as listed devices before the bind runs off the calling thread.
            bindingDevice = bleService.buildDevice(device);
            Logger.logInfo(TAG, "binding wear device:" + bindingDevice);
            setupDeviceListeners(bindingDevice);
            GlobalHandler.getGlobalThreadPool().submit(new DeviceCenter$10(this, callback, device));
        } else {
            Logger.logError(TAG, "bindingDevice.bind is not wear device, pid=" + device.getPid());
        }
    }

    /**
     * Overwrites the six identity fields in place, so listeners, properties and capacity already
     * attached to the Device object stay as they were.
     */
    public final void copyServerDeviceInfo(Device device, ServerDevice serverDevice) {
        device.setDid(serverDevice.getDid());
        device.setModel(serverDevice.getModel());
        device.setPid(serverDevice.getPid());
        device.setMac(serverDevice.getMac());
        device.setToken(serverDevice.getDeviceToken());
        device.setDeviceBindMi(serverDevice.isMiBind());
    }

    /**
     * Returns null when no service is registered for the pid's key. As a side effect bleService
     * now points at that model's service, which syncDeviceList switches back to the current
     * device's model when it finishes.
     */
    public Device buildWearDevice(ServerDevice serverDevice) {
        Device ble = null;
        switchBleService(serverDevice.getPid());
        if (bleService != null) {
            Device device = new Device();
            device.setDid(serverDevice.getDid());
            device.setMac(serverDevice.getMac());
            device.setPid(serverDevice.getPid());
            device.setModel(serverDevice.getModel());
            device.setToken(serverDevice.getDeviceToken());
            device.setDeviceBindMi(serverDevice.isMiBind());

            ble = bleService.buildDevice(device);
        }
        return ble;
    }

    /**
     * Has no effect when no current device resolves.
     */
    public void setDeviceProperty(String key, Object value) {
        if (hasCurrentDevice()) {
            getCurrentDevice().getProperties().put(key, value);
        }
    }

    /**
     * 主要用于重构一个device和设置业务回调
     *
     * @param device
     * @return
     */
    public Device buildDevice(Device device) {
        Device ble = null;
        switchBleService(device.getPid());
        if (bleService != null) {
            ble = bleService.buildDevice(device);
        }
        return ble;
    }

    /**
     * The data is handed to MainService for local caching on a background thread before the
     * network check, so it is stored even when the upload is skipped. A server result of false is
     * reported as a failure.
     */
    public final void uploadHealthData(final DataUploadDomain data, final AsyncCallback<RestResult<Boolean>, Error> callback) {
        Logger.logInfo(TAG, "uploadHealthData data:" + GSON.toJson(data));
        //先缓存
        ThreadPool.get().submit(new Runnable() {
            @Override
            public void run() {
                MainService service = ModuleManager.getInstance().getMainService();
                if (service != null) {
                    service.uploadDomainData(data);
                }
            }
        });

        // Without a network the callback fails with "network error" at once and no request is
        // sent.
        if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
            Logger.logError(TAG, "uploadResultData network error");
            if (callback != null) {
                callback.sendFailureMessage(new Error("network error"));
            }
            return;
        }
        DeviceModuleApi.uploadDeviceDatas(GSON.toJson(data), new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "uploadResultData onFailure:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                Logger.logInfo(TAG, "uploadResultData onSuccess:" + result);
                if (result.getResult()) {
                    if (callback != null) {
                        callback.sendSuccessMessage(result);
                    }
                } else {
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("upload health fail"));
                    }
                }
            }
        });
    }


    /**
     * 取消绑定
     */
    public void cancelBind(final AsyncCallback<Void, Error> callback) {
        Logger.logInfo(TAG, "cancelBind");
        if (bindingDevice != null) {
            bindingDevice.cancelBind(callback);
        }
    }

    /**
     * Only WATCH-type devices are asked for sleep data. The upload result is only logged.
     */
    public final void uploadSleepResultFor(Device bleDevice) {
        Logger.logInfo(TAG, "uploadSleepResult device.type=" + bleDevice.getType());
        //获取睡眠数据并上传
        if (bleDevice.getType() == Device.Type.WATCH) {
            getWearBleService().getSleepChart(new AsyncCallback<HealthSleepResult, Error>() {
                @Override
                public void onSuccess(HealthSleepResult sleepResult) {
                    Logger.logInfo(TAG, "uploadSleepResult getSleepChart :" + GSON.toJson(sleepResult));
                    if (sleepResult == null) {
                        Logger.logError(TAG, "uploadSleepResult getSleepChart no sleep data and return");
                        return;
                    }
                    // The single result is wrapped in a list because the upload call takes a JSON
                    // array.
                    List<HealthSleepResult> list = new ArrayList<>();
                    list.add(sleepResult);
                    DeviceModuleApi.uploadSleepResult(GSON.toJson(list), new AsyncCallback<RestResult<Boolean>, Error>() {
                        @Override
                        public void onSuccess(RestResult<Boolean> result) {
                            Logger.logInfo(TAG, "uploadSleepResult onSuccess:" + result.getResult());
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logInfo(TAG, "uploadSleepResult onFailure : " + error);
                        }
                    });
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "getSleepChart onFailure : " + error);
                }
            });
        }
    }

    /**
     * 检查OTA
     * 有新固件时自动下载
     */
    public void checkFirmware(final String targetVersion, final AsyncCallback<FirmwareUpdateInfo, Error> callback) {
        Logger.logInfo(TAG, "DeviceCenter.checkFirmware targetVersion:" + targetVersion);
        getWearBleService().getCheckStatus(new AsyncCallback<Integer, Error>() {
            @Override
            public void onSuccess(Integer checkStatus) {
                checkFirmwareUpdate(targetVersion, checkStatus, callback);
            }

            @Override
            public void onFailure(Error error) {
                checkFirmwareUpdate(targetVersion, 0, callback);
            }
        });
    }

    /**
     * 上传运动记录
     *
     * @param Device
     * @param list
     */
    public final void uploadSportRecordList(final Device Device, List<SportRecordDomain> list) {
        if (Device == null || list == null || list.isEmpty()) {
            return;
        }
        DataUploadDomain dataUploadDomain = new DataUploadDomain();
        // The millisecond clock divided by 1000 gives seconds, which fit an int up to 2147483647
        // seconds.
        dataUploadDomain.setTimestamp((int) (System.currentTimeMillis() / 1000));
        List<DataUploadDomain.Data> datas = new ArrayList<>();
        DataUploadDomain.Data data = new DataUploadDomain.Data();
        data.setType("SPORT_RESULT_DATA");
        data.setRecords(list);

        datas.add(data);
        dataUploadDomain.setDatas(datas);
        Logger.logInfo(TAG, "setDataUploadListener SPORT uploadResultData:" + GSON.toJson(dataUploadDomain));
        DeviceModuleApi.uploadDeviceDatas(GSON.toJson(dataUploadDomain), new AsyncCallback<RestResult<Boolean>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "setDataUploadListener SPORT uploadResultData onFailure:" + error);
            }

            @Override
            public void onSuccess(RestResult<Boolean> result) {
                Logger.logInfo(TAG, "setDataUploadListener SPORT uploadResultData onSuccess:" + result);
            }
        });
    }

    /**
     * Returns without calling the callback when no current device, did or firmware version is
     * known. An empty targetVersion runs the normal check, which also sets pendingRefresh, while
     * any other value runs the debug check against that version and leaves pendingRefresh alone.
     * Both start a full download with no listener when the server reports a new firmware.
     */
    public final void checkFirmwareUpdate(String targetVersion, int checkStatus, final AsyncCallback<FirmwareUpdateInfo, Error> callback) {
        Logger.logInfo(TAG, "checkFirmwareUpdate checkStatus:" + checkStatus);
        final Device device = getCurrentDevice();
        if (device == null || TextUtils.isEmpty(device.getDid())) {
            return;
        }
        if (TextUtils.isEmpty(device.getFwVer())) {
            return;
        }
        Logger.logInfo(TAG, "checkFirmwareUpdate getFwVer:" + device.getFwVer());
        if (TextUtils.isEmpty(targetVersion)) {
            DeviceModuleApi.checkFirmwareUpdate(device.getDid(), device.getPid(), device.getFwVer(), checkStatus, new AsyncCallback<RestResult<FirmwareUpdateInfo>, Error>() {
                @Override
                public void onSuccess(RestResult<FirmwareUpdateInfo> result) {
                    Logger.logInfo(TAG, "DeviceCenter DeviceModuleApi.checkFirmwareUpdate onSuccess:" + GSON.toJson(result));
                    setPendingRefresh(result.getResult().isHasNew());
                    if (callback != null) {
                        callback.sendSuccessMessage(result.getResult());
                    }
                    //如果有新固件则直接下载
                    if (result.getResult().isHasNew()) {
                        downloadFirmware(device, result.getResult(), false, null);
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logInfo(TAG, "DeviceCenter DeviceModuleApi.checkFirmwareUpdate onFailure:" + error);
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
        } else {
            DeviceModuleApi.checkFirmwareUpdateDebug(device.getDid(), device.getPid(), device.getFwVer(), targetVersion, new AsyncCallback<RestResult<FirmwareUpdateInfo>, Error>() {
                @Override
                public void onSuccess(RestResult<FirmwareUpdateInfo> result) {
                    Logger.logInfo(TAG, "DeviceCenter DeviceModuleApi.checkFirmwareUpdateDebug onSuccess:" + GSON.toJson(result));
                    if (callback != null) {
                        callback.sendSuccessMessage(result.getResult());
                    }
                    //如果有新固件则直接下载
                    if (result.getResult().isHasNew()) {
                        downloadFirmware(device, result.getResult(), false, null);
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logInfo(TAG, "DeviceCenter DeviceModuleApi.checkFirmwareUpdateDebug onFailure:" + error);
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
        }
    }

    /**
     * Runs only while the app is in the foreground, with a connected device whose firmware Compat
     * supports for device_repair and which reports that it needs repair. Each failed check reports
     * its own error.
     */
    public void checkRepair(final AsyncCallback<RepairFileInfo, Error> callback) {
        Logger.logInfo(TAG, "DeviceCenter.checkRepair");

        if (!AppRuntime.isForeground) {
            Logger.logInfo(TAG, "DeviceCenter.checkRepair appForeground:false");
            if (callback != null) {
                callback.sendFailureMessage(new Error("current appForeground:false"));
            }
            return;
        }
        if (!isDeviceConnected()) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("device not connected"));
            }
            return;
        }
        final Device device = getCurrentDevice();
        // device is non-null here, because isDeviceConnected returned true only after resolving a
        // current device.
        if (!Compat.isSupported("device_repair", device.getPid(), device.getFwVer())) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("device FwVer is too low:" + device.getFwVer()));
            }
            return;
        }

        Logger.logInfo(TAG, "DeviceCenter.checkRepair isNeedRepair:" + device.isNeedRepair());
        if (!device.isNeedRepair()) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("device is no need to repair"));
            }
            return;
        }
        //补偿文件下载必须间隔4个小时
        long diff = System.currentTimeMillis() - SharedPrefsDevice.getRepairTime(device.getDid());
        // 4 * 60 * 60 * 1000 is 14,400,000 ms. A repair stored three hours ago gives a diff of
        // 10,800,000, which fails with "less than 4 hour".
        if (diff < 4 * 60 * 60 * 1000) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("less than 4 hour"));
            }
            return;
        }
        // WATCH devices record the time and succeed without asking the device. Other types ask the
        // device for its lost file names and the server for a repair file holding them.
        if (device.getType() == Device.Type.WATCH) {
            SharedPrefsDevice.putRepairTime(device.getDid(), System.currentTimeMillis());
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        } else {
            device.getRepairResDeviceLostFileNames(new DeviceCenter$26(this, device, callback));
        }
    }

    /**
     * 清除设备后台缓存
     */
    public void clearDeviceCacheData() {
        Logger.logError(TAG, "clearDeviceCacheData");
        logoutDevice(currentDid, null);
        setConnectingFlag(false);
        ConnectManager.cancelConnect();
        ConnectManager.setPolicyConnecting(false);
        SharedPrefsDevice.clearAll();
        deviceMap.clear();
        deviceList.clear();
        currentDid = "";
        // The list was just cleared, so this always posts false.
        getHasDeviceLiveData().postValue(!deviceList.isEmpty());
        CacheManager.getInstance().clearAll();
        AppRuntime.devicePropValue = new DevicePropValue();
        if (bleService != null) {
            bleService.release(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.logInfo(TAG, "bleService.release onSuccess");
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "bleService.release onFailure:" + error);
                }
            });
        }
    }


    /**
     * synchronized serialises callers that are already on the main looper; calls from other
     * threads re-post themselves and return, and their callback is answered later from the posted
     * run.
     */
    public synchronized void connect(final AsyncCallback<Void, Error> callback) {
        // The device list is the main thread's: asked on another looper (CoreService's worker), the
        // refresh's callback would sync the list on that looper while the main thread reads it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GlobalHandler.getGlobalUiHandler().post(() -> connect(callback));
            return;
        }
        if (!BleUtil.isBleEnabled()) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("ble is close"));
            }
            sendDeviceStatus(Device.State.CLOSE);
            return;
        }
        // An existing connection reports success without refreshing the list.
        if (isDeviceConnected()) {
            Logger.logInfo(TAG, "DeviceCenter.connect device is connected already");
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }
        //如果正在连接，则本连接撤销
        if (isConnectingFlag()) {
            Logger.logInfo(TAG, "DeviceCenter.connect device is isConnecting and return");
            return;
        }
        // The flag is set before the asynchronous refresh, so calls arriving during it return at
        // the check above.
        setConnectingFlag(true);
        Logger.logInfo(TAG, "DeviceCenter.connect");
        refreshRalvaliaDeviceList(new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void aVoid) {
                // refreshRalvaliaDeviceList reports success even when offline or when the server call
                // fails. This branch therefore runs against whatever deviceList holds, whether
                // that is the local list or the one just synced from the server.
                if (deviceList.isEmpty()) {
                    Logger.logInfo(TAG, "bleDeviceList is empty");
                    if (bleService != null) {
                        bleService.release(null);//释放所有资源
                    }
                    setConnectingFlag(false);
                    if (callback != null) {
                        callback.sendFailureMessage(new Error("device is null"));
                    }
                } else {
                    AsyncCallback listenerCallback = new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            setConnectingFlag(false);
                            if (callback != null) {
                                callback.sendSuccessMessage(aVoid);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            setConnectingFlag(false);
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    };
                    // The current device is preferred. Without one the first listed device is
                    // used, and connectDevice makes it current.
                    Device device = getCurrentDevice();
                    if (device != null) {
                        connectDevice(device.getDid(), listenerCallback);
                    } else {
                        connectDevice(deviceList.get(0).getDid(), listenerCallback);//如果都不存在选中的取第一个
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                setConnectingFlag(false);
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * 连接指定设备did
     */
    public void connectDevice(String did, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo(TAG, "DeviceCenter.connect did:" + did);
        //如果当前选中设备不存在，则把传进来的设定为当前设备
        if (TextUtils.isEmpty(this.currentDid)) {
            // This runs before the Bluetooth check, so even a call that stops there leaves the did
            // selected.
            this.currentDid = did;
        }
        if (!BleUtil.isBleEnabled()) {
            sendDeviceStatus(Device.State.CLOSE);
            return;
        }
        final Device device = getDeviceById(did);
        if (device != null) {
            getHasDeviceLiveData().postValue(true);
            if (device.isConnected()) {
                Logger.logInfo(TAG, "device is connected");
                return;
            }
            if (device.isConnecting()) {
                Logger.logInfo(TAG, "device is isConnecting");
                return;
            }
            // The product detail is fetched only when the selection changes. With currentDid empty
            // and did "A", the line above has already set "A", so no fetch happens.
            if (!TextUtils.equals(currentDid, did)) {
                fetchProductDetail(device.getPid(), null);
            }
            currentDid = did;
            SharedPrefsDevice.setCurrentDid(did);
            // getCurrentDevice now returns the device found above, because currentDid equals did
            // and deviceMap holds it.
            switchBleService(getCurrentDevice().getPid());

            GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    device.login(new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // The list is persisted after a successful login, which saves any
                            // state the login changed on the listed devices.
                            SharedPrefsDevice.setDeviceList(deviceList);
                            if (callback != null) {
                                callback.sendSuccessMessage(aVoid);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                            //没有设备时更新UI
                            if (deviceList.isEmpty() && mijiaDeviceMap.isEmpty()) {
                                sendDeviceStatus(Device.State.EMPTY);
                            } else {
                                sendDeviceStatus(Device.State.FAILURE);
                            }
                        }
                    });
                }
            });
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new Error("device is null"));
            }
        }
    }

    /**
     * 断开连接设备
     *
     * @param did
     * @param callback
     */
    public void logoutDevice(String did, final AsyncCallback<Void, Error> callback) {
        setConnectingFlag(false);
        Device device = deviceMap.get(did);
        if (device != null) {
            device.logout(callback);
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new Error("device is null"));
            }
        }
    }

    /**
     * 下载固件
     *
     * @param Device
     * @param info
     */
    public OkDownloadClient downloadFirmware(Device Device, FirmwareUpdateInfo info, boolean cacheOnly, final OnDownloadListener listener) {
        if (Device == null) {
            if (listener != null) {
                listener.onFailure(new Error("device is null"));
            }
            return null;
        }
        //构建下载列表
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        for (FirmwareUpdateInfo.UrlItem item : info.getUrlList()) {
            item.setLocalPath(SDCard.getOtaDownloadDir(AppRuntime.application, Device.getPid()) + item.getUrl().substring(item.getUrl().lastIndexOf("/") + 1));
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setUrl(item.getUrl());
            downloadInfo.setLocalPath(item.getLocalPath());
            downloadInfo.setSize(item.getLen());
            downloadInfo.setMd5(item.getMd5());
            downloadInfoList.add(downloadInfo);
        }
        Logger.logInfo(TAG, "DeviceCenter.downloadFirmware downloadInfoList:" + GSON.toJson(downloadInfoList));
        //下载固件到本地
        if (downloadClient != null) {
            // Only one download runs at a time: the previous client is cancelled before the new
            // one starts, and the new one is returned so that callers can observe or cancel it.
            downloadClient.cancel();//取消上一次下载
        }
        downloadClient = new OkDownloadClient();
        if (listener != null) {
            downloadClient.addListener(listener);
        }
        downloadClient.start(downloadInfoList, cacheOnly);
        return downloadClient;
    }

    /**
     * The certification data goes to the device only if it is still connected when the server
     * answers; otherwise it is dropped after logging.
     */
    public final void fetchDeviceCertificationInfoFor(final int pid) {
        DeviceModuleApi.getDeviceCertificationInfo(pid, new AsyncCallback<RestResult<Map<String, String>>, Error>() {
            @Override
            public void onSuccess(RestResult<Map<String, String>> result) {
                Logger.logInfo(TAG, "fetchDeviceCertificationInfo onSuccess:" + GSON.toJson(result.getResult()));
                if (isDeviceConnected()) {
                    getWearBleService().setDeviceCertificationInfo(result.getResult(), new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Logger.logInfo(TAG, "setDeviceCertificationInfo onSuccess");
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(TAG, "setDeviceCertificationInfo onFailure:" + error);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "getDeviceCertificationInfo onFailure:" + error);
            }
        });
    }

    /**
     * 获取产品详情
     *
     * @param pid
     */
    public void fetchProductDetail(final int pid, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo(TAG, "getProductDetail pid=" + pid);
        DeviceModuleApi.getProductDetail(pid, new AsyncCallback<RestResult<BindEntry.Product>, Error>() {
            @Override
            public void onSuccess(RestResult<BindEntry.Product> productRestResult) {
                GlobalSharedPrefs.setProductDetail(pid, GSON.toJson(productRestResult.getResult()));
                final Device device = getCurrentDevice();
                //只针对表盘获取和设置
                if (device != null && DeviceModel.isSpecialModel(pid)) {
                    device.getDeviceCapacity().updateDialConfig(productRestResult.getResult());
                    Logger.logInfo(TAG, "getProductDetail deviceCapacity:" + GSON.toJson(device.getDeviceCapacity()));
                }
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "getProductDetail onFailure:" + error);
                //从本地获取
                String productJson = GlobalSharedPrefs.getProductDetail(pid);
                Logger.logInfo(TAG, "getProductDetail from local:" + productJson);
                BindEntry.Product product = GSON.fromJson(productJson, BindEntry.Product.class);
                if (product != null) {
                    final Device device = getCurrentDevice();
                    if (device != null && DeviceModel.isSpecialModel(pid)) {
                        device.getDeviceCapacity().updateDialConfig(product);
                        Logger.logInfo(TAG, "getProductDetail deviceCapacity:" + GSON.toJson(device.getDeviceCapacity()));
                    }
                }
                if (callback != null) {
                    callback.sendFailureMessage(error);
                }
            }
        });
    }

    /**
     * Logs when no service is selected and still returns null, so callers without a null check
     * rely on isDeviceConnected having passed, since it requires a service.
     */
    public BleService<Device> getWearBleService() {
        if (bleService == null) {
            Logger.logError(TAG, "wearBleService is null currentDid:" + currentDid);
        }
        return bleService;
    }

    /**
     * 绑定过程中设备还没有添加到得到本地或设备列表，则返回bindingDevice，如果已添加进列表则返回当前连接设备
     *
     * @return
     */
    public final Device getBindingOrCurrentDevice() {
        // While a bind is in progress the binding device wins, even when a listed device is also
        // selected.
        return bindingDevice == null ? getCurrentDevice() : bindingDevice;
    }

    /**
     * 获取当前设备
     *
     * @return
     */
    public Device getCurrentDevice() {
        if (!TextUtils.isEmpty(this.currentDid)) {
            return deviceMap.get(currentDid);
        } else {
            return null;
        }
    }


    public final Device getDeviceById(String did) {
        if (!TextUtils.isEmpty(did)) {
            return deviceMap.get(did);
        } else {
            return null;
        }
    }

    public List<Device> getDeviceListInstance() {
        return deviceList;
    }

    public final boolean hasBluetoothConnectPermission(Context context) {
        // The BLUETOOTH_CONNECT runtime permission exists only from Android 12 (API S), so earlier
        // versions count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        int res = PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        return res == PermissionChecker.PERMISSION_GRANTED;
    }

    public boolean hasCurrentDevice() {
        return getCurrentDevice() != null;
    }

    public DiffLiveData<Boolean> getHasDeviceLiveData() {
        return hasDeviceLiveData;
    }

    /**
     * Membership is tested only with contains, so the order and any repeated entry do not affect
     * isWearPid.
     */
    public final void initPids() {
        wearPids = new ArrayList<>();
        extraPids = new ArrayList<>();
        wearPids.add(1);
        wearPids.add(2);
        wearPids.add(3);
        wearPids.add(4);

        wearPids.add(12);
        wearPids.add(13);
        wearPids.add(27);

        wearPids.add(14);
        wearPids.add(23);
        wearPids.add(26);
        wearPids.add(27);

        wearPids.add(28);
        wearPids.add(31);

        extraPids.addAll(wearPids);
    }

    /**
     * 从本地里初始化设备列表
     */
    public final void initLocalDeviceList() {
        Logger.logInfo(TAG, "initLocalDeviceList");
        List<Device> devices = SharedPrefsDevice.getDeviceList();
        for (Device device : devices) {
            Device ralvaliaDevice = buildDevice(device);
            deviceList.add(ralvaliaDevice);
        }
        for (Device device : deviceList) {
            if (wearPids.contains(device.getPid())) {
                setupDeviceListeners(device);
                deviceMap.put(device.getDid(), device);
            }
        }
        currentDid = SharedPrefsDevice.getCurrentDid();
        if (TextUtils.isEmpty(currentDid) && !deviceList.isEmpty()) {
            Device Device = deviceList.get(0);
            if (Device != null) {
                currentDid = Device.getDid();
            }
        }
        final Device device = getCurrentDevice();
        if (device != null) {
            switchBleService(device.getPid());
            //获取一次产品详情
            fetchProductDetail(device.getPid(), null);
        }
        getHasDeviceLiveData().postValue(!deviceMap.isEmpty());
    }

    /**
     * True only with Bluetooth on, a current device resolved from deviceMap, a selected service,
     * and a device reporting itself connected.
     */
    public boolean isDeviceConnected() {
        if (!BleUtil.isBleEnabled()) {
            return false;
        }
        Device device = getCurrentDevice();
        if (device == null) {
            return false;
        }
        if (getWearBleService() == null) {
            return false;
        }
        return device.isConnected();
    }

    /**
     * Reads the LiveData's value, which changes only when a posted sendDeviceStatus runs, so it
     * can lag a state that has just been sent.
     */
    public boolean isConnectingState() {
        return mutableStatus.getValue() != null && mutableStatus.getValue() == Device.State.CONNECTING;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public final boolean isConnectingFlag() {
        synchronized (connectLock) {
            return connecting;
        }
    }

    public final boolean isWearPid(int pid) {
        return wearPids.contains(pid);
    }

    /**
     * 上传健康数据
     *
     * @param device
     * @param domain
     */
    public final void uploadHealthDomainFor(final Device device, DataDomain domain) {
        if (device == null) {
            return;
        }
        if (domain instanceof BloodOxygenDomain) {
            final BloodOxygenDomain bloodOxygen = (BloodOxygenDomain) domain;
            if (bloodOxygen.getAmount() <= 0) return;// 没有新增血氧数据则不处理
            String today = DateUtil.getTodayOffset(0);
            //获取当天血氧数据
            DeviceModuleApi.getBloodOxygenData(today, today, new AsyncCallback<RestResult<HealthData<BloodOxygenDomain>>, Error>() {
                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "setDataUploadListener BLOOD_OXYGEN uploadResultData onFailure:" + error);
                }

                @Override
                public void onSuccess(RestResult<HealthData<BloodOxygenDomain>> result) {
                    BloodOxygenDomain existOxygenDomain;//已有的当天血氧点
                    // Only the first new item is added, then the list is sorted by offset. Merging
                    // server totals 300/3/98/95 (total, amount, max, min) with new 97/1/97/97
                    // gives 397/4/98/95.
                    if (!result.getResult().getDays().isEmpty()) {
                        existOxygenDomain = result.getResult().getDays().get(0);
                        List<BloodOxygenDomain.Item> list = existOxygenDomain.getItems();
                        // With no new items the server record for today is uploaded unchanged;
                        // with no server record the new domain is uploaded as it is.
                        if (!bloodOxygen.getItems().isEmpty()) {
                            list.add(bloodOxygen.getItems().get(0));
                            Collections.sort(list, new Comparator<BloodOxygenDomain.Item>() {
                                @Override
                                public int compare(BloodOxygenDomain.Item o1, BloodOxygenDomain.Item o2) {
                                    // Offsets are subtracted to sort ascending, so an item at
                                    // offset 30 goes before one at 45.
                                    return o1.getOffset() - o2.getOffset();
                                }
                            });
                            //增量合并当天数据
                            existOxygenDomain.setTotal(existOxygenDomain.getTotal() + bloodOxygen.getTotal());
                            existOxygenDomain.setAmount(existOxygenDomain.getAmount() + bloodOxygen.getAmount());
                            existOxygenDomain.setMax(Math.max(existOxygenDomain.getMax(), bloodOxygen.getMax()));
                            existOxygenDomain.setMin(Math.min(existOxygenDomain.getMin(), bloodOxygen.getMin()));
                        }
                    } else {
                        existOxygenDomain = bloodOxygen;
                    }
                    DataUploadDomain dataUploadDomain = new DataUploadDomain();
                    dataUploadDomain.setTimestamp((int) (System.currentTimeMillis() / 1000));
                    List<DataUploadDomain.Data> datas = new ArrayList<>();
                    DataUploadDomain.Data data = new DataUploadDomain.Data();
                    data.setType("BLOOD_OXYGEN_RESULT_DATA");
                    List<BloodOxygenDomain> list = new ArrayList<>();
                    list.add(existOxygenDomain);
                    data.setRecords(list);
                    datas.add(data);
                    dataUploadDomain.setDatas(datas);
                    Logger.logInfo(TAG, "setDataUploadListener BLOOD_OXYGEN uploadResultData:" + GSON.toJson(dataUploadDomain));
                    uploadHealthData(dataUploadDomain, new AsyncCallback<RestResult<Boolean>, Error>() {
                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(TAG, "uploadHealthData BLOOD_OXYGEN uploadResultData onFailure:" + error);
                        }

                        @Override
                        public void onSuccess(RestResult<Boolean> result) {
                            Logger.logInfo(TAG, "uploadHealthData BLOOD_OXYGEN uploadResultData onSuccess:" + result);
                            // The stored last value is the new sample's max, not the merged max,
                            // stamped with the current time in seconds; the device is then told to
                            // refresh its UI.
                            DevicePropValue.HealthBloodOxygen oxygen = new DevicePropValue.HealthBloodOxygen();
                            oxygen.setValue(bloodOxygen.getMax());
                            oxygen.setTime(System.currentTimeMillis() / 1000);
                            AppRuntime.devicePropValue.setLastBloodOxygen(oxygen);
                            device.sendDeviceMessage(DeviceCmd.REFRESH_UI, null, null);
                        }
                    });
                }
            });
        } else if (domain instanceof SportRecordDomain) {
            SportRecordDomain deviceSportRecord = (SportRecordDomain) domain;
            DataUploadDomain dataUploadDomain = new DataUploadDomain();
            dataUploadDomain.setTimestamp((int) (System.currentTimeMillis() / 1000));//秒时间戳
            List<DataUploadDomain.Data> datas = new ArrayList<>();
            DataUploadDomain.Data data = new DataUploadDomain.Data();
            data.setType("SPORT_RESULT_DATA");
            List<SportRecordDomain> list = new ArrayList<>();
            list.add(deviceSportRecord);
            data.setRecords(list);
            datas.add(data);
            dataUploadDomain.setDatas(datas);

            Logger.logInfo(TAG, "setDataUploadListener SPORT uploadResultData:" + GSON.toJson(dataUploadDomain));
            uploadHealthData(dataUploadDomain, new AsyncCallback<RestResult<Boolean>, Error>() {
                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "uploadHealthData SPORT uploadResultData onFailure:" + error);
                }

                @Override
                public void onSuccess(RestResult<Boolean> result) {
                    Logger.logInfo(TAG, "uploadHealthData SPORT uploadResultData onSuccess:" + result);
                }
            });
        }
    }

    /**
     * 从服务器获取设备列表
     *
     * @param includeRalvalia
     * @param callback
     */
    public void refreshAllDeviceList(boolean includeRalvalia, final AsyncCallback<Void, Error> callback) {
        Logger.logInfo(TAG, "DeviceCenter.refreshAllDeviceList");
        // Both steps always report success, so this callback's failure branch is never reached
        // through them. The Ralvalia list goes first, so the Mi step sees the current device after
        // the sync.
        if (includeRalvalia) {
            refreshRalvaliaDeviceList(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    refreshMiPendingDeviceList(new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (callback != null) {
                                callback.sendSuccessMessage(aVoid);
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
        } else {
            // Without the Ralvalia flag only the Mi list is refreshed, and the callback succeeds
            // with it.
            refreshMiPendingDeviceList(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (callback != null) {
                        callback.sendSuccessMessage(aVoid);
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
    }

    /**
     * Only a binding or current device with pid 1 or 4 triggers the fetch, which runs on the
     * worker handler; any other case reports success at once.
     */
    public final void refreshMiPendingDeviceList(final AsyncCallback<Void, Error> callback) {
        final Device device = getBindingOrCurrentDevice();
        boolean needFetchMiDevice = device != null && (device.getPid() == 1 || device.getPid() == 4);
        Logger.logInfo(TAG, "DeviceCenter.refreshMiPendingDeviceList needFetchMiDevice=" + needFetchMiDevice);
        if (needFetchMiDevice) {
            GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    DeviceModuleApi.getMiDeviceList(new AsyncCallback<RestResult<List<ServerMijiaDevice>>, Error>() {
                        @Override
                        public void onSuccess(RestResult<List<ServerMijiaDevice>> result) {
                            Logger.logInfo(TAG, "DeviceCenter.refreshMiPendingDeviceList onSuccess:" + GSON.toJson(result.getResult()));
                            // The map is rebuilt from scratch, so Mi dids missing from the answer
                            // are dropped and a repeated Mi did keeps the last entry. A failed
                            // request leaves the old map and still reports success.
                            mijiaDeviceMap.clear();
                            for (ServerMijiaDevice device : result.getResult()) {
                                mijiaDeviceMap.put(device.getMiDid(), device);
                            }
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logInfo(TAG, "DeviceCenter.refreshMiPendingDeviceList onFailure:" + error);
                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                        }
                    });
                }
            });
        } else {
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        }
    }

    /**
     * 从服务器拉取当前用户的设备列表
     */
    public final void refreshRalvaliaDeviceList(final AsyncCallback<Void, Error> callback) {
        Logger.logInfo(TAG, "DeviceCenter.refreshRalvaliaDeviceList");
        //如果当前没有联网则不进行后台同步设备列表,以本地设备列表为准
        if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }
        DeviceModuleApi.getServerDeviceList(new AsyncCallback<RestResult<List<ServerDevice>>, Error>() {
            @Override
            public void onSuccess(RestResult<List<ServerDevice>> result) {
                Logger.logInfo(TAG, "DeviceCenter.refreshRalvaliaDeviceList onSuccess:" + GSON.toJson(result));
                boolean isEmpty = result == null || result.getResult() == null || result.getResult().isEmpty();
                if (isEmpty) {
                    //没有设备时更新UI
                    sendDeviceStatus(Device.State.EMPTY);
                    removeBondDevice();
                }
                Logger.logInfo(TAG, "DeviceCenter.refreshRalvaliaDeviceList isEmpty=" + isEmpty);
                getHasDeviceLiveData().postValue(!isEmpty);
                syncDeviceList(result.getResult());
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "DeviceCenter.refreshRalvaliaDeviceList onFailure:" + error);
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }
        });
    }

    /**
     * Without the connect permission on newer Android nothing is removed. Otherwise each
     * system-bonded device whose name equals "hey+ Watch" is unbonded, and a failure is logged
     * before the loop moves on to the next.
     */
    @SuppressLint("MissingPermission")
    public final void removeBondDevice() {
        Logger.logInfo(TAG, "removeBondDevice");
        if (!hasBluetoothConnectPermission(AppRuntime.application)) {
            return;
        }
        for (BluetoothDevice item : BleUtil.getSystemBondedDevices()) {
            if (TextUtils.equals(item.getName(), "hey+ Watch")) {
                Logger.logInfo(TAG, "bleDeviceList is empty and remove bond=" + item.getAddress());
                try {
                    BleUtil.removeBond(item.getAddress());
                } catch (Exception e) {
                    Logger.logError(TAG, "refreshRalvaliaDeviceList removeBond error:" + ExceptionUtils.getStackMessage(e));
                }
            }
        }
    }

    /**
     * 移除设备命令监听
     *
     * @param commandListener
     */
    public void removeCommandListener(OnDeviceCommandListener commandListener) {
        commandListeners.remove(commandListener);
    }

    public void removeGlobalStatusListener(OnGlobalStatusListener globalStatusListener) {
        globalStatusListeners.remove(globalStatusListener);
    }

    /**
     * 将设备的状态传递出去
     *
     * @param state
     */
    public final void sendDeviceStatus(Device.State state) {
        Logger.logInfo(TAG, "DeviceCenter.sendDeviceStatus:" + state);
        // Each state is set on the main looper in the order sent (postValue kept only the last of
        // the states posted before the looper ran).
        GlobalHandler.getGlobalUiHandler().post(() -> mutableStatus.setValue(state));
    }

    /**
     * 设置设备上隐藏的应用列表
     */
    public final void setAppListInvisible() {
        Logger.logInfo(TAG, "setAppListInvisible");
        if (!isDeviceConnected()) {
            Logger.logError(TAG, "setAppListInvisible device not connect and return");
            return;
        }
        Device device;
        device = getCurrentDevice();
        if (!Compat.isSupported("baileys_app_hide", device.getPid(), device.getFwVer())) {
            Logger.logError(TAG, "setAppListInvisible version= " + device.getFwVer() + " too low and return");
            return;
        }
        List<Integer> appList = new ArrayList<>();
        if (!AppRuntime.isChinaRegion()) {
            appList.add(26);
        }
        Logger.logInfo(TAG, "setAppListInvisible appList=" + Arrays.toString(appList.toArray()));
        getWearBleService().setAppListInvisible(appList, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void data) {
                Logger.logInfo(TAG, "setAppListInvisible onSuccess");
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "setAppListInvisible onFailure:" + error);
            }
        });
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public final void setConnectingFlag(boolean flag) {
        synchronized (connectLock) {
            this.connecting = flag;
        }
    }

    /**
     * Called for each Device newly built into the lists and for the binding device. Devices
     * updated in place by syncDeviceList keep the listeners they already had, so these are not
     * added a second time.
     */
    public final void setupDeviceListeners(final Device device) {
        // The bind-sync bridge is attached only when the device's capacity reports bind sync; it
        // forwards device requests to the server APIs and to local lookups and unbinds.
        if (device.getDeviceCapacity().isBindSync()) {
            device.setOnBindSyncListener(new OnBindSyncListener() {
                @Override
                public void getServerDeviceList(boolean includeRalvalia, final AsyncCallback<Void, Error> callback) {
                    // While a bind is pending, the Ralvalia list is always refreshed as well.
                    refreshAllDeviceList(includeRalvalia || bindingDevice != null, new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void data) {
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
                public void getServerRalvaliaBindToken(String didOwner, List<Integer> didList, final AsyncCallback<RalvaliaBindToken, Error> callback) {
                    DeviceModuleApi.getRalvaliaBindToken(didOwner, didList, new AsyncCallback<RestResult<RalvaliaBindToken>, Error>() {
                        @Override
                        public void onSuccess(RestResult<RalvaliaBindToken> result) {
                            if (callback != null) {
                                callback.sendSuccessMessage(result.getResult());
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
                public void getServerRalvaliaUnbindToken(String didOwner, List<Integer> didList, final AsyncCallback<GetServerRalvaliaUnbindTokenResult, Error> callback) {
                    DeviceModuleApi.getRalvaliaUnbindToken(didOwner, didList, new AsyncCallback<RestResult<GetServerRalvaliaUnbindTokenResult>, Error>() {
                        @Override
                        public void onSuccess(RestResult<GetServerRalvaliaUnbindTokenResult> result) {
                            if (callback != null) {
                                callback.sendSuccessMessage(result.getResult());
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
                public Device getSyncRalvaliaDevice(String did) {
                    return deviceMap != null ? deviceMap.get(did) : null;
                }

                @Override
                public boolean isBindMijia(String did) {
                    return mijiaDeviceMap != null ? mijiaDeviceMap.containsKey(did) : false;
                }

                @Override
                public void unbindDevice(String did) {
                    doUnbind(did);
                }

                @Override
                public void unbindRalvaliaByDeviceToken(String didOwner, String token, final AsyncCallback<UnBindDeviceResult, Error> callback) {
                    DeviceModuleApi.unbindRalvaliaDeviceByToken(didOwner, token, new AsyncCallback<RestResult<UnBindDeviceResult>, Error>() {
                        @Override
                        public void onSuccess(RestResult<UnBindDeviceResult> result) {
                            if (callback != null) {
                                callback.sendSuccessMessage(result.getResult());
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
        device.addDeviceStateListener(new Device.OnDeviceStateListener() {
            @Override
            public void onConnected() {
                Logger.logInfo(TAG, "DeviceCenter onConnected:" + this.toString());
                setConnectingFlag(false);
                setAppListInvisible();
                sendDeviceStatus(Device.State.CONNECTED);
            }

            @Override
            public void onConnecting() {
                sendDeviceStatus(Device.State.CONNECTING);
            }

            // DISCONNECTED is always sent first. With no current device or Bluetooth off, CLOSE
            // follows. Otherwise a non-null error other than code 56 triggers a reconnect, while a
            // null error leaves the device disconnected.
            @Override
            public void onDisconnected(Error error) {
                setConnectingFlag(false);
                sendDeviceStatus(Device.State.DISCONNECTED);
                if (getCurrentDevice() == null || !BleUtil.isBleEnabled()) {
                    sendDeviceStatus(Device.State.CLOSE);
                } else if (error != null) {
                    //错误码56时不重连
                    if (error.getCode() == 56) {
                        return;
                    }
                    Logger.logInfo(TAG, "DeviceCenter OnDeviceStateListener.onDisconnected retry connect");
                    connect(null);
                }
            }

            // The state reported depends on the radio: Bluetooth off gives CLOSE, anything else
            // FAILURE.
            @Override
            public void onFailure(Error error) {
                Logger.logInfo(TAG, "DeviceCenter OnDeviceStateListener.onFailure:" + error);
                setConnectingFlag(false);
                if (!BleUtil.isBleEnabled()) {
                    sendDeviceStatus(Device.State.CLOSE);
                } else {
                    sendDeviceStatus(Device.State.FAILURE);
                }
            }

            @Override
            public void onUnbind() {
                Logger.logError(TAG, "DeviceCenter OnDeviceStateListener.onUnbind");
                setConnectingFlag(false);
                doUnbind(device.getDid());
                sendDeviceStatus(Device.State.UNBIND);
            }
        });
        device.addDeviceCommandListener(new OnDeviceCommandListener() {
            @Override
            public void onReceive(DeviceCmd command, Object data, AsyncCallback callback) {
                Logger.logInfo(TAG, "OnDeviceCommandListener.onReceive cmd=" + command);
                if (DeviceCmd.APP_UNBIND == command) {
                    setConnectingFlag(false);
                    doUnbind(device.getDid());
                    sendDeviceStatus(Device.State.UNBIND);
                } else if (DeviceCmd.UPLOAD_HEALTH_DATA == command) {
                    if (data instanceof DataDomain) {
                        DataDomain domain = (DataDomain) data;
                        uploadHealthDomainFor(device, domain);
                    }
                } else if (DeviceCmd.UPLOAD_SPORT_RECORD == command) {
                    if (data instanceof List) {
                        // Senders must pass an ArrayList of SportRecordDomain here, as the cast
                        // requires.
                        ArrayList<?> list = (ArrayList<?>) data;
                        uploadSportRecordList(device, (List<SportRecordDomain>) list);
                    }
                } else if (DeviceCmd.FETCH_WEATHER == command) {
                    WeatherManager.getInstance().syncWeather();
                } else if (DeviceCmd.MUSIC_CONTROL == command) {
                    boolean enable = false;
                    MusicControl musicControl = MusicControlHelper.getInstance();
                    // Product 14 reads the app-wide switch from prefs; other devices read their
                    // "MUSIC_CONTROL" property, which counts as off when it is missing or not a
                    // Boolean.
                    if (device.getPid() == 14) {
                        enable = SharedPrefsDevice.isMusicControl();
                    } else {
                        Object value = device.getProperties().get("MUSIC_CONTROL");
                        if (value instanceof Boolean) {
                            enable = (boolean) value;
                        }
                    }
                    Logger.logInfo(TAG, "MusicControl hasPermission=" + musicControl.hasPermission() + "  enable=" + enable);
                    if (musicControl.hasPermission() && enable) {
                        // Reached only with permission and control enabled; data must then be a
                        // MusicControl command.
                        com.ralvalia.groot.global.device.model.MusicControl musicCommand = (com.ralvalia.groot.global.device.model.MusicControl) data;
                        Logger.logInfo(TAG, "MusicControl cmd: " + musicCommand.getCmd());
                        switch (musicCommand.getCmd()) {
                            case PLAY:
                            case PAUSE:
                                musicControl.playOrPause();
                                break;
                            case NEXT:
                                musicControl.next();
                                break;
                            case PREVIOUS:
                                musicControl.previous();
                                break;
                            case VOLUME:
                                // Volume 0 means one step down; any other value means one step up.
                                if (musicCommand.getVolume() == 0) {
                                    musicControl.volumeDown();
                                } else {
                                    musicControl.volumeUp();
                                }
                                break;
                        }
                    }
                } else {
                    for (OnDeviceCommandListener item : commandListeners) {
                        if (item != null) {
                            item.onReceive(command, data, callback);
                        }
                    }
                }
            }

            @Override
            public void onDisconnected() {
                DeviceCommandHelper.registerCommandListener(this);
            }
        });
    }

    /**
     * 开始绑定小米账号
     */
    public void startBindMi(final AsyncCallback<Void, Error> callback) {
        if (isDeviceConnected()) {
            getWearBleService().startBindMi(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void data) {
                    Device device = getCurrentDevice();
                    if (device != null) {
                        device.setDeviceBindMi(true);
                    }
                    if (callback != null) {
                        callback.sendSuccessMessage(data);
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
    }

    /**
     * 开始获取原始数据
     *
     * @param callback
     */
    public void startRawDataOnline(final AsyncCallback<Void, Error> callback) {
        if (isDeviceConnected()) {
            getWearBleService().startGetRawDataOnline(callback);
        }
    }

    /**
     * 将设备绑定信息上传服务器绑定
     */
    public final void startRalvaliaServerBind(final String did, final String mac, final int pid, final String model, final int sn, final int nonce, final String sign, final int signVersion, final String token, final AsyncCallback<Void, ServerError> callback) {
        Logger.logInfo(TAG, "startRalvaliaServerBind did:" + did + " model:" + model);
        DeviceModuleApi.bindDeviceBySign(did, mac, pid, sn, nonce, sign, signVersion, token, new AsyncCallback<RestResult<BindDeviceResult>, Error>() {
            @Override
            public void onSuccess(RestResult<BindDeviceResult> result) {
                Logger.logInfo(TAG, "startRalvaliaServerBind bindRalvaliaByCredential.onSuccess:" + GSON.toJson(result));
                if (result.getResult().code == 0) {
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                } else if (result.getResult().code == 1) {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(1, "server_cert_invalid"));
                    }
                } else if (result.getResult().code == 2) {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(2, "server_already_ralvalia_same"));
                    }
                } else if (result.getResult().code == 3) {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(3, "server_already_ralvalia_other"));
                    }
                } else if (result.getResult().code == 4) {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(4, "server_already_mi"));
                    }
                } else if (result.getResult().code == 5) {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(5, "server_only_one_type"));
                    }
                } else if (result.getResult().code == 6) {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(6, "server_sn_error"));
                    }
                } else if (result.getResult().code == 7) {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(7, "invalid_state"));
                    }
                } else {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(-1, "unkown error"));
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "startRalvaliaServerBind bindRalvaliaByCredential.onFailure:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(new ServerError(error.getCode(), error.getDetail()));
                }
            }
        });
    }


    /**
     * 三方设备绑定
     *
     * @param did      设备编号
     * @param callback 回调
     */
    public final void bindDeviceThird(String did, final AsyncCallback<Void, ServerError> callback) {
        DeviceModuleApi.bindDeviceThird(did, new AsyncCallback<RestResult<BindDeviceThirdResult>, Error>() {
            @Override
            public void onFailure(Error error) {
                Logger.logError(TAG, "registerDevice onFailure:" + error);
                if (callback != null) {
                    callback.sendFailureMessage(new ServerError(error.getDetail()));
                }
            }

            @Override
            public void onSuccess(RestResult<BindDeviceThirdResult> result) {
                Logger.logInfo(TAG, "bindDeviceThird onSuccess:" + GSON.toJson(result));
                if (result.getResult() == null) {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError("bind device result is null"));
                    }
                    return;
                }
                if (result.getResult().getCode() == 0) {
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                } else if (result.getResult().getCode() == 10) {
                    //已被其他账号绑定
                    BindDeviceThirdResult.Extend extend = result.getResult().getExtend();
                    if (extend != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("username", extend.getUsername());
                        bundle.putString("token", extend.getToken());
                        ServerError error = new ServerError(result.getResult().getCode(), "bind other");
                        error.setBundle(bundle);
                        if (callback != null) {
                            callback.sendFailureMessage(error);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.sendFailureMessage(new ServerError(result.getResult().getCode(), "bind same ralvalia"));
                    }
                }
            }
        });
    }

    /**
     * 同步设备数据
     */
    public void startSyncData(final DataUploadAsyncCallback<Integer, Error> callback) {
        if (isDeviceConnected()) {
            final Device device = getCurrentDevice();
            device.startSyncData(new DeviceCenter$21(this, callback, device));
        } else {
            Logger.logError(TAG, "startSyncData device is not connected");
            if (callback != null) {
                callback.sendFailureMessage(new Error("device is not connected"));
            }
        }
    }

    /**
     * 停止获取原始数据
     *
     * @param callback
     */
    public void stopRawDataOnline(final AsyncCallback<Void, Error> callback) {
        if (isDeviceConnected()) {
            getWearBleService().stopGetRawDataOnline(callback);
        }
    }

    /**
     * service切换，不同型号的设备使用不同的蓝牙相关资源
     *
     * @param deviceModel
     */
    public final void switchBleService(int deviceModel) {
        Logger.logInfo(TAG, "switchBleService deviceModel:" + deviceModel);
        if (bleService != null) {
            if (bleService.getDeviceModel() == deviceModel) {
                return;
            }
        }
        // Several product ids share a service key. With the current service at model 23 and pid 31
        // requested, the check above fails because 31 is not 23, so service 23 is looked up and
        // initialised again. A key that is not registered leaves bleService null.
        switch (deviceModel) {
            case 2:
                bleService = bleServices.get(2);
                break;
            case 23:
            case 31:
                bleService = bleServices.get(23);
                break;
            case 12:
            case 13:
            case 27:
            case 28:
                bleService = bleServices.get(12);
                break;
            case 14:
                bleService = bleServices.get(14);
                break;
            case 26:
                bleService = bleServices.get(26);
                break;
            default:
                bleService = bleServices.get(1);
                break;
        }
        if (bleService != null) {
            bleService.init(new OnCurrentDeviceListener<Device>() {
                @Override
                public Device getDevice() {
                    return getCurrentDevice();
                }
            });
        }
    }

    /**
     * 添加设备命令监听
     *
     * @param commandListener
     */
    public void addCommandListener(OnDeviceCommandListener commandListener) {
        if (!commandListeners.contains(commandListener)) {
            commandListeners.add(commandListener);
        }
    }

    /**
     * 同步服务器设备列表到本地
     */
    public final void syncDeviceList(List<ServerDevice> serverDeviceList) {
        Logger.logInfo(TAG, "syncDeviceList:" + GSON.toJson(serverDeviceList));
        if (serverDeviceList == null || serverDeviceList.isEmpty()) {
            clearDeviceCacheData();
            return;
        }
        Set<String> validDidSet = new HashSet<>();
        Device ralvaliaDevice;
        for (ServerDevice device : serverDeviceList) {
            validDidSet.add(device.getDid());
        }
        //移除本地缓存中无效的设备
        for (Iterator<Map.Entry<String, Device>> it = deviceMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Device> item = it.next();
            if (!validDidSet.contains(item.getKey())) {
                it.remove();
            }
        }
        deviceList.clear();
        //导入服务器上所有的设备
        for (ServerDevice serverDevice : serverDeviceList) {
            // New non-wear devices are kept as plain Device objects without listeners or a
            // service-built device.
            if (!deviceMap.containsKey(serverDevice.getDid())) {//本地没有就新加入
                if (isWearPid(serverDevice.getPid())) {
                    ralvaliaDevice = buildWearDevice(serverDevice);
                    Logger.logInfo(TAG, "syncDeviceList bleDevice=" + ralvaliaDevice);
                    // A wear device whose service is missing is left out of both the map and the
                    // list.
                    if (ralvaliaDevice == null) {
                        continue;
                    }
                    setupDeviceListeners(ralvaliaDevice);
                } else {
                    Logger.logError(TAG, "syncDeviceList not wear device:" + serverDevice);
                    ralvaliaDevice = new Device();
                    copyServerDeviceInfo(ralvaliaDevice, serverDevice);
                }
                deviceMap.put(serverDevice.getDid(), ralvaliaDevice);
            } else {//本地已有信息，则用服务器的信息进行更新
                ralvaliaDevice = deviceMap.get(serverDevice.getDid());
                if (ralvaliaDevice != null) {
                    copyServerDeviceInfo(ralvaliaDevice, serverDevice);
                }
            }
            deviceList.add(ralvaliaDevice);
        }
        // A non-empty currentDid is kept even when the server dropped it. getCurrentDevice is then
        // null, and connect falls back to the first listed device.
        if (TextUtils.isEmpty(currentDid)) {
            if (!deviceList.isEmpty()) {
                Device Device = deviceList.get(0);
                if (Device != null) {
                    currentDid = Device.getDid();
                    //获取一次产品详情
                    fetchProductDetail(Device.getPid(), null);
                }
            }
        }
        final Device currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            switchBleService(currentDevice.getPid());
        }
        //保存设备列表到本地
        SharedPrefsDevice.setDeviceList(deviceList);
    }
}
