/*
 * Contract for the device module, which ModuleManager stores under the DEVICE type and returns
 * from getDeviceService. It covers connection and the device list, data sync and upload, goal and
 * unit settings, notification and music push, logs, repair files and firmware updates. Most
 * operations report asynchronously through an AsyncCallback that carries either a result or an
 * Error. State queries such as isConnected return their answer at once. Status and command
 * listeners have matching add and remove methods.
 */
package com.ralvalia.groot.global.service.module;

import androidx.lifecycle.MutableLiveData;

import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.MusicInfo;
import com.ralvalia.groot.global.model.entity.DeviceRunState;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.RepairFileInfo;
import com.ralvalia.groot.global.service.IModuleService;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

import java.util.List;

public interface DeviceService extends IModuleService {
    /**
     * Reports through DataUploadAsyncCallback with an Integer result, rather than the plain
     * AsyncCallback the other methods use.
     */
    void uploadDeviceData(DataUploadAsyncCallback<Integer, Error> callback);

    void addGlobalStatusListener(OnGlobalStatusListener listener);

    BleService<Device> getBleService();

    boolean isSyncing();

    void addCommandListener(OnDeviceCommandListener listener);

    void syncSystemLanguage();

    void removeGlobalStatusListener(OnGlobalStatusListener listener);

    void syncDataFinished();

    Device getDevice();

    /**
     * refreshDeviceList and connect report only success or an Error, with Void as the result type.
     */
    void refreshDeviceList(AsyncCallback<Void, Error> callback);

    void connect(AsyncCallback<Void, Error> callback);

    /**
     * 获取设备日志
     *
     * @param callback callback
     */
    void getDeviceLogFile(AsyncCallback<Integer, Error> callback);

    /**
     * 获取设备的运行状态
     *
     * @param callback 返回设备的运行状态
     */
    void getDeviceRunState(AsyncCallback<DeviceRunState, Error> callback);

    void toggleNotificationListenerService();

    /**
     * 获取目标热量
     *
     * @param callback 返回目标热量
     */
    void getTargetCalories(AsyncCallback<Integer, Error> callback);

    /**
     * 获取目标运动时间
     *
     * @param callback 返回目标运动时间
     */
    void getTargetSportTime(AsyncCallback<Integer, Error> callback);

    /**
     * 获取目标步数
     *
     * @param callback 返回目标步数
     */
    void getTargetStep(AsyncCallback<Integer, Error> callback);

    List<Device> getDeviceList();

    void setAutoConnect(boolean enabled);

    void logNotificationStatus();

    boolean isWatch();

    /**
     * 推送音乐信息
     *
     * @param musicInfo musicInfo
     * @param callback  callback
     */
    void pushMusicInfo(MusicInfo musicInfo, AsyncCallback<Void, Error> callback);

    /**
     * Returns LiveData for the connection state, so callers can observe changes instead of polling
     * isConnected.
     */
    MutableLiveData<Boolean> getConnectionState();

    void fetchRepairFile(AsyncCallback<RepairFileInfo, Error> callback);

    void removeCommandListener(OnDeviceCommandListener listener);

    void fetchNotificationSetting();


    /**
     * Counterpart of getTargetCalories. Like the other goal setters, it takes an int and reports
     * only success or an Error.
     */
    void setTargetCalories(int calories, AsyncCallback<Void, Error> callback);

    /**
     * 设置目标运动时间
     *
     * @param sportTime sportTime
     * @param callback  callback
     */
    void setTargetSportTime(int sportTime, AsyncCallback<Void, Error> callback);

    /**
     * 设置目标步数
     *
     * @param step     step
     * @param callback callback
     */
    void setTargetStep(int step, AsyncCallback<Void, Error> callback);

    /**
     * Sets distance, temperature and time format together as three int codes; the valid values are
     * not defined here.
     */
    void setUnitSetting(int distance, int temp, int timeFormat, AsyncCallback<Void, Error> callback);

    /**
     * 开启实时原始数据推送
     *
     * @param callback callback
     */
    void startGetRawDataOnline(AsyncCallback<Void, Error> callback);

    /**
     * 结束实时原始数据推送
     *
     * @param callback callback
     */
    void stopGetRawDataOnline(AsyncCallback<Void, Error> callback);

    /**
     * isConnected, isConnecting and isDeviceEmpty answer synchronously, with no callback.
     */
    boolean isConnected();

    boolean isConnecting();

    boolean isDeviceEmpty();

    void checkFirmwareUpdate(AsyncCallback<FirmwareUpdateInfo, Error> callback);

    /**
     * Takes no callback, so its outcome is not reported to the caller.
     */
    void stopOta();

}
