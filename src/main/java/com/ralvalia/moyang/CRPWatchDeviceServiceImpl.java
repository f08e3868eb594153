/*
 * Adapts the app's BleService contract to a watch reached through a CRPBleConnection. Each public
 * operation first calls checkCurrentDevice, which reloads currentDevice, bleDevice and
 * bleConnection from the listener stored by init. The operation then either turns app models into
 * connection beans and sends them, or registers a listener or query callback and turns the
 * device's answer back into an app model for the AsyncCallback. Several getters first pass a JSON
 * copy from CacheManager to onCache, then overwrite that copy when the device answers. Most
 * setters report success as soon as the command is handed to the connection, without waiting for a
 * device reply.
 */
package com.ralvalia.moyang;

import android.text.TextUtils;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.conn.bean.CRPAlarmClockInfo;
import com.caltenex.ble.conn.bean.CRPCustomizeWatchFaceInfo;
import com.caltenex.ble.conn.bean.CRPDrinkWaterPeriodInfo;
import com.caltenex.ble.conn.bean.CRPFutureWeatherInfo;
import com.caltenex.ble.conn.bean.CRPMessageInfo;
import com.caltenex.ble.conn.bean.CRPPeriodTimeInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.ble.conn.bean.CRPSupportWatchFaceInfo;
import com.caltenex.ble.conn.bean.CRPTodayWeatherInfo;
import com.caltenex.ble.conn.bean.CRPUserInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceBackgroundInfo;
import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.caltenex.ble.conn.callback.CRPDeviceAlarmClockCallback;
import com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener;
import com.caltenex.ble.conn.listener.CRPDeviceBatteryListener;
import com.caltenex.ble.conn.listener.CRPFileTransListener;
import com.caltenex.ble.conn.listener.CRPSleepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepChangeListener;
import com.caltenex.ble.conn.listener.CRPWeatherChangeListener;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnCurrentDeviceListener;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;
import com.ralvalia.groot.global.device.model.AlarmClockInfo.RepeatType;
import com.ralvalia.groot.global.device.model.AppNotification;
import com.ralvalia.groot.global.device.model.DeviceDial;
import com.ralvalia.groot.global.device.model.DeviceType;
import com.ralvalia.groot.global.device.model.DeviceUnits;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting.DndDuration;
import com.ralvalia.groot.global.device.model.DrinkWaterRemindSetting;
import com.ralvalia.groot.global.device.model.HeartRateSetting;
import com.ralvalia.groot.global.device.model.MusicInfo;
import com.ralvalia.groot.global.device.model.RaiseToWakeSetting;
import com.ralvalia.groot.global.device.model.RtkWatchFaceBg;
import com.ralvalia.groot.global.device.model.SitAlertSettingInfo;
import com.ralvalia.groot.global.device.model.SwitchSetting;
import com.ralvalia.groot.global.device.model.WstWatchFace;
import com.ralvalia.groot.global.model.api.GlobalApi;
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain;
import com.ralvalia.groot.global.model.entity.DeviceDialCloudInfo;
import com.ralvalia.groot.global.model.entity.DeviceDialInfo;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.HealthData;
import com.ralvalia.groot.global.model.entity.HealthSleepResult;
import com.ralvalia.groot.global.model.entity.HealthSleepResult.SleepItem;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.SleepDomain;
import com.ralvalia.groot.global.model.entity.WatchWeatherInfo;
import com.ralvalia.groot.global.util.TimeUtil;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 手表型号的实现类，不同的手表通过此类来声明不同的方法
 *
 */
public class CRPWatchDeviceServiceImpl implements BleService<CRPWatchBleDevice> {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    public final String logTag = this.getClass().getSimpleName();
    /**
     * Reloaded by checkCurrentDevice on every call; it stays null until the listener returns a
     * device.
     */
    public CRPWatchBleDevice currentDevice;
    /**
     * Copied from currentDevice in checkCurrentDevice; every send and query in this class goes
     * through it, so it is only valid after a successful check.
     */
    public CRPBleConnection bleConnection;
    /**
     * Used only as the first gate in checkCurrentDevice: while it is null every operation fails
     * with the "currentDevice is null" error.
     */
    public CRPBleDevice bleDevice;
    /**
     * Supplies the current device to checkCurrentDevice. If it was never set, the device fields
     * keep whatever they held before.
     */
    public OnCurrentDeviceListener<CRPWatchBleDevice> deviceListener;
    /**
     * Guards init so that only the first listener is kept; later init calls return without
     * replacing it.
     */
    public boolean initialized;

    /**
     * 获取手表实体对象，实现后方便在别的地方使用
     * @param macInfo 手表的信息
     * @return 手表对象
     */
    @Override
    public Device buildDevice(Device macInfo) {
        // Builds a new watch device from the MAC of the given Device and copies name, did, pid,
        // firmware version and model. The type is fixed to WATCH whatever the input type was.
        CRPWatchBleDevice watchBleDevice = new CRPWatchBleDevice(macInfo.getMac());
        watchBleDevice.setType(Device.Type.WATCH);
        watchBleDevice.setName(macInfo.getName());
        watchBleDevice.setDid(macInfo.getDid());
        watchBleDevice.setPid(macInfo.getPid());
        watchBleDevice.setFwVer(macInfo.getFwVer());
        watchBleDevice.setModel(macInfo.getModel());
        Logger.logInfo(logTag, "buildDevice watchBleDevice="+watchBleDevice.toString());
        return watchBleDevice;
    }

    /**
     * 返回设备类型
     * @return DeviceType
     */
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.WEAR;
    }

    /**
     * 初始化接口
     * @param listener 当前设备的监听器
     */
    @Override
    public void init(OnCurrentDeviceListener<CRPWatchBleDevice> listener) {
        // A repeated init returns here, so a different listener passed later is ignored and the
        // first one stays in use.
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.logInfo(logTag, "WatchDeviceService.init");
        deviceListener = listener;
    }

    /**
     * 寻找手环接口
     * @param callback 回调
     */
    @Override
    public void findBand(AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        bleConnection.findPhone();
        if(callback != null){
            callback.sendSuccessMessage(null);
        }
    }

    @Override
    public void getCouldInstallIsDialog(AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // No device query is made; once the device check passes the answer is always 0.
        if (callback != null) {
            callback.sendSuccessMessage(0);
        }
    }

    /**
     * 发送文件，固件升级
     * @param firmwareUpdateInfo 固件升级info（获取到的路径）
     * @param callback 回调
     */

    @Override
    public void updateFirmware(FirmwareUpdateInfo firmwareUpdateInfo,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        Logger.logInfo(logTag, "updateFirmware firmwareUpdateInfo="+GSON.toJson(firmwareUpdateInfo));
        // A null info, a null URL list or an empty URL list all end here with the same "ota file
        // is null" failure, and no upgrade starts.
        if (firmwareUpdateInfo == null || firmwareUpdateInfo.getUrlList() == null || firmwareUpdateInfo.getUrlList().isEmpty()) {
            if(callback != null){
                callback.sendFailureMessage(new Error("ota file is null"));
            }
            return;
        }
        List<FirmwareUpdateInfo.UrlItem> urlList = firmwareUpdateInfo.getUrlList();
        // Only the first URL item is used, and only its local path; the file must already be on
        // disk, and any further items are ignored.
        FirmwareUpdateInfo.UrlItem urlItem = urlList.get(0);
        File firmwareFile = new File(urlItem.getLocalPath());
        if (!firmwareFile.exists()) {
            if(callback != null){
                callback.sendFailureMessage(new Error("ota file is not exists"));
            }
            return;
        }
        // The current firmware version from currentDevice is passed with the file. The listener
        // below drives the callback: success when a() fires, progress from b(), failure from
        // onError.
        bleConnection.startFirmwareUpgrade(true, firmwareFile, currentDevice.getFwVer(),
                new CRPBleFirmwareUpgradeListener() {
                    @Override
                    public void a() {
                        Logger.logInfo(logTag, "onUpgradeCompleted");
                        if(callback != null){
                            callback.sendSuccessMessage(null);
                        }
                    }

                    @Override
                    public void b(int percent, float speed) {
                        Logger.logInfo(logTag, "onUpgradeProgressChanged i="+percent+"  v="+speed);
                        if(callback != null){
                            // Percent is scaled to a 0 to 1 fraction for the callback, so 45
                            // becomes 0.45F.
                            callback.sendProgressMessage(percent / 100F);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.logInfo(logTag, "onError i="+code+"  s="+message);
                        if (callback != null) {
                            // The error text joins the numeric code and the message, for example
                            // code 3 with message "busy" gives "code:3-->busy".
                            callback.sendFailureMessage(new Error("code:" + code + "-->" + message));
                        }
                    }
                });
    }

    /**
     * 设置个人信息
     * @param profile 个人信息
     * @param callback 回调
     */
    @Override
    public void setUserInfo(PersonProfile.Profile profile, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        Logger.logInfo(logTag, "setUserInfo:" + GSON.toJson(profile));
        // Each field defaults to 0 when the profile leaves it null, so a missing birthday sends
        // age 0 rather than failing.
        int year = 0;
        if (profile.getBirthday() != null) {
            Calendar calendar = Calendar.getInstance();
            // Age is the current calendar year minus the birthday's getYear() value, with no check
            // of month or day.
            year = calendar.get(Calendar.YEAR) - profile.getBirthday().getYear();
        }

        int weight = 0;
        if (profile.getWeight() != null) {
            // Weight and height are cast to int, which drops the fraction: 70.9 becomes 70.
            weight = (int) profile.getWeight().getVal();
        }

        int height = 0;
        if (profile.getHeight() != null) {
            height = (int) profile.getHeight().getVal();
        }

        int gender = 0;
        // Only "female", in any letter case, gives 1; every other gender string gives 0.
        if (profile.getGender().equalsIgnoreCase("female")) {
            gender = 1;
        }

        // The constructor takes weight, height, gender and age in that order, matching the values
        // computed above.
        CRPUserInfo crpUserInfo = new CRPUserInfo(weight, height, gender, year);
        bleConnection.setUserInfo(crpUserInfo);
        if(callback != null){
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 获取设备的步数、距离和卡路里
     * @param callback 回调
     */
    @Override
    public void getDeviceActivities(AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The listener keeps this callback, so every later step event triggers another blood
        // oxygen request and another success message. syncState at the end of the method starts
        // the data flow.
        bleConnection.setStepChangeListener(new CRPStepChangeListener() {
            @Override
            public void a(CRPStepInfo crpStepInfo) {
                Logger.logInfo(logTag, "onStepChange:" + GSON.toJson(crpStepInfo));
                // Whatever c(), a() and b() of the step info return is written into the shared
                // AppRuntime.devicePropValue; the a() value is multiplied by 1000 before it is
                // stored as calories.
                AppRuntime.devicePropValue.setStep(crpStepInfo.c());
                AppRuntime.devicePropValue.setCalories(1000 * crpStepInfo.a());
                AppRuntime.devicePropValue.setDistance(crpStepInfo.b());
                // 读取今天的blood oxygen数据
                String yesterday = DateUtil.getTodayOffset(0);
                // The start and end date strings are the same, so the request covers one day: the
                // string returned by DateUtil.getTodayOffset(0).
                GlobalApi.requestHealths("BLOOD_OXYGEN_RESULT_DATA", yesterday, yesterday, new AsyncCallback<RestResult<HealthData<BloodOxygenDomain>>, Error>() {
                    @Override
                    public void onFailure(Error error) {
                        // A failed request still reports success, because the step values are
                        // already stored; the blood oxygen value is simply left unchanged.
                        if(callback != null){
                            callback.sendSuccessMessage(null);
                        }
                    }

                    @Override
                    public void onSuccess(RestResult<HealthData<BloodOxygenDomain>> body) {
                        Logger.logInfo(logTag, "getDeviceActivities BLOOD_OXYGEN:" + GSON.toJson(body));
                        // Only the first day of the result is looked at.
                        List<BloodOxygenDomain> days = body.getResult().getDays();

                        DevicePropValue.HealthBloodOxygen healthBloodOxygen = null;
                        // A reading is used only when that day belongs to the current device's did
                        // and has at least one item; otherwise healthBloodOxygen stays null.
                        if (!days.isEmpty() && TextUtils.equals(days.get(0).getDid(), currentDevice.getDid()) && !days.get(0).getItems().isEmpty()) {
                            BloodOxygenDomain bloodOxygenDomain = days.get(0);
                            healthBloodOxygen = new DevicePropValue.HealthBloodOxygen();
                            long date = DateUtil.getStringToDate(bloodOxygenDomain.getDate(), "yyyy-MM-dd");
                            // The last item of the day is taken as the latest reading.
                            BloodOxygenDomain.Item item = bloodOxygenDomain.getItems().get(bloodOxygenDomain.getItems().size() - 1);
                            healthBloodOxygen.setValue(item.getValue());
                            // The day start from getStringToDate is divided by 1000, then offset ×
                            // interval is added. With day start D seconds, offset 12 and interval
                            // 300, the time is D + 3600.
                            long time = date / 1000 + (long) item.getOffset() * bloodOxygenDomain.getInterval();
                            healthBloodOxygen.setTime(time);
                        }
                        // Runs on both paths, so when no matching reading exists the previous
                        // value is overwritten with null.
                        AppRuntime.devicePropValue.setLastBloodOxygen(healthBloodOxygen);

                        if(callback != null){
                            callback.sendSuccessMessage(null);
                        }
                    }
                });
            }

            @Override
            public void b(int offset, CRPStepInfo crpStepInfo) {
                Logger.logInfo(logTag, "onPastStepChange:" + offset + " " + GSON.toJson(crpStepInfo));
            }
        });

        Logger.logInfo(logTag, "开始步数，距离，卡路里");
        // The step listener must be registered before this call, or the step event it triggers
        // would reach no listener of this method.
        bleConnection.syncState();
    }

    /**
     * 获取设备的闹钟，然后实现AlarmClockInfo这个model
     *
     * @param callback 回调
     */
    @Override
    public void getDeviceAlarmClockList(AsyncCallback<List<AlarmClockInfo>, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // The cached list is delivered before the device query starts, and only when a callback
        // exists; the device answer later replaces it.
        if (callback != null) {
            // 先读缓存
            String cacheJson = CacheManager.getInstance().getString("key_alarm_clock");
            // 有缓存使用缓存
            if (!TextUtils.isEmpty(cacheJson)) {
                List<AlarmClockInfo> alarmClockInfoCache = GSON.fromJsonList(cacheJson,
                        AlarmClockInfo.class);
                callback.onCache(alarmClockInfoCache);
            }
        }

        // The device answer is converted one alarm at a time, cached as JSON under
        // "key_alarm_clock", then sent to the callback.
        bleConnection.queryAlarmClock(new CRPDeviceAlarmClockCallback() {
            @Override
            public void a(List<CRPAlarmClockInfo> alarmClockList) {
                List<AlarmClockInfo> alarmClockInfoList = new ArrayList<>();
                for (CRPAlarmClockInfo alarmClock : alarmClockList) {
                    Logger.logError(logTag, "getDeviceAlarmClockList: " + GSON.toJson(alarmClock));
                    AlarmClockInfo alarmClockInfo = new AlarmClockInfo();
                    alarmClockInfo.setId(alarmClock.getId());
                    alarmClockInfo.setEnable(alarmClock.isEnable());
                    alarmClockInfo.setTag(null);
                    // The repeat byte is decoded with bit 0 as Sunday and bits 1 to 6 as Monday to
                    // Saturday, the same layout saveDeviceAlarmClock writes.
                    int repeat = alarmClock.getRepeatMode();
                    List<RepeatType> repeatTypeList = new ArrayList<>();
                    // A repeat of 0 gives a list holding only NEVER.
                    if (repeat == 0) {
                        repeatTypeList.add(RepeatType.NEVER);
                    } else {
                        if ((repeat & 0b00000010) == 0b00000010) {
                            repeatTypeList.add(RepeatType.MONDAY);
                        }
                        if ((repeat & 0b00000100) == 0b00000100) {
                            repeatTypeList.add(RepeatType.TUESDAY);
                        }
                        if ((repeat & 0b00001000) == 0b00001000) {
                            repeatTypeList.add(RepeatType.WEDNESDAY);
                        }
                        if ((repeat & 0b00010000) == 0b00010000) {
                            repeatTypeList.add(RepeatType.THURSDAY);
                        }
                        if ((repeat & 0b00100000) == 0b00100000) {
                            repeatTypeList.add(RepeatType.FRIDAY);
                        }
                        if ((repeat & 0b01000000) == 0b01000000) {
                            repeatTypeList.add(RepeatType.SATURDAY);
                        }
                        // Sunday is tested last, so a day list always runs Monday first and Sunday
                        // last; for example 0b00111110 (62) gives Monday to Friday, and 0b01000001
                        // (65) gives Saturday then Sunday.
                        if ((repeat & 0b00000001) == 0b00000001) {
                            repeatTypeList.add(RepeatType.SUNDAY);
                        }
                        // 每天
                        if ((repeat & 0b01111111) == 0) {
                            // This branch is reached only when repeat is non-zero but none of its
                            // low seven bits is set, for example 128; then all seven days are
                            // listed.
                            repeatTypeList.add(RepeatType.MONDAY);
                            repeatTypeList.add(RepeatType.TUESDAY);
                            repeatTypeList.add(RepeatType.WEDNESDAY);
                            repeatTypeList.add(RepeatType.THURSDAY);
                            repeatTypeList.add(RepeatType.FRIDAY);
                            repeatTypeList.add(RepeatType.SATURDAY);
                            repeatTypeList.add(RepeatType.SUNDAY);
                        }
                    }

                    alarmClockInfo.setHour(alarmClock.getHour());
                    alarmClockInfo.setMinute(alarmClock.getMinute());
                    int deadLine = alarmClock.getHour();
                    int dayTime = alarmClock.getMinute();
                    alarmClockInfo.setRepeatTypeList(repeatTypeList);
                    alarmClockInfoList.add(alarmClockInfo);
                }

                // 存缓存
                CacheManager.getInstance().putString("key_alarm_clock", GSON.toJson(alarmClockInfoList));

                // The cache is written before this check, so it is refreshed even when no callback
                // was given.
                if (callback != null) {
                    callback.sendSuccessMessage(alarmClockInfoList);
                }
            }

        });
    }

    /**
     * 保存闹钟：repeat 位与 getDeviceAlarmClockList 相同（bit 0 周日，bit 1 到 6 周一到周六）
     *
     * @param alarmClockInfo 闹钟
     * @param callback 回调
     */
    @Override
    public void saveDeviceAlarmClock(AlarmClockInfo alarmClockInfo, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // Repeat types are OR-ed together, so duplicates or overlaps such as WORKDAY plus MONDAY
        // set each bit only once.
        int repeat = 0;
        for (RepeatType repeatType : alarmClockInfo.getRepeatTypeList()) {
            if (repeatType == RepeatType.EVERYDAY) {
                repeat |= 0b01111111;
            } else if (repeatType == RepeatType.WORKDAY) {
                repeat |= 0b00111110;
            } else if (repeatType != RepeatType.NEVER) {
                // The enum value modulo 7 picks the bit: a value of 7 wraps to bit 0 (Sunday in
                // the class comment) and values 1 to 6 land on bits 1 to 6; NEVER adds no bit, so
                // a NEVER-only list sends 0.
                repeat |= 1 << (repeatType.getValue() % 7);
            }
        }
        // The alarm id, hour, minute, repeat byte and enable flag are sent in one bean; success is
        // reported without a device reply.
        bleConnection.sendAlarmClock(new CRPAlarmClockInfo(alarmClockInfo.getId(), alarmClockInfo.getHour(),
                alarmClockInfo.getMinute(), repeat, alarmClockInfo.isEnable()));
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 获取设备的剩余电量
     *
     * @param callback 回调
     */
    @Override
    public void getDeviceRemainingPower(AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        Logger.logInfo(logTag, "getDeviceRemainingPower");
        // The listener keeps the callback, so every later battery report from a() is passed on
        // again; b() is left empty.
        bleConnection.setDeviceBatteryListener(new CRPDeviceBatteryListener() {
            @Override
            public void a(int battery) {
                Logger.logInfo(logTag, "getDeviceRemainingPower onDeviceBattery="+battery);
                if (callback != null) {
                    callback.sendSuccessMessage(battery);
                }
            }

            @Override
            public void b(boolean subscribe) {

            }
        });
        // Asks the device to report its state; the battery value arrives through the listener
        // registered above.
        bleConnection.refreshState();
    }

    /**
     * 获取设备的免打扰，实现DoNotDisturbSetting
     *
     * @param callback 回调
     */
    @Override
    public void getDeviceSettingDoNotDisturb(AsyncCallback<DoNotDisturbSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The period time answer is handled by the static buildDoNotDisturbSetting, which answers
        // the callback only for type 1.
        bleConnection.queryPeriodTime((type, crpPeriodTimeInfo) -> CRPWatchDeviceServiceImpl.buildDoNotDisturbSetting(callback, type, crpPeriodTimeInfo));
    }

    /**
     * 获取设备的抬腕亮屏功能，实现RaiseToWakeSetting
     *
     * @param callback 回调
     */
    @Override
    public void getDeviceSettingRaiseToWake(AsyncCallback<RaiseToWakeSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // Two queries run in a chain: queryQuickView supplies the enable flag, then
        // queryRaiseToWakeSetting asks for the time window and fills the rest.
        bleConnection.queryQuickView(enable -> queryRaiseToWakeSetting(callback, enable));
    }

    /**
     * 获取已安装的表盘，实现 DeviceDial.SurfaceInfo
     *
     * @param userCustom 表盘形式
     * @param callback 回调
     */
    @Override
    public void getDeviceWatchSurfaceList(boolean userCustom, AsyncCallback<DeviceDial, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The userCustom flag plays no part; the answer is built only from the device's watch face
        // info.
        bleConnection.querySupportWatchFace(crpSupportWatchFaceInfo -> buildWatchSurfaceList(callback, crpSupportWatchFaceInfo));
    }

    /**
     * 获取喝水提醒实例DrinkWaterRemindSetting
     *
     * @param callback 回调
     */
    @Override
    public void getDrinkWaterRemindSetting(AsyncCallback<DrinkWaterRemindSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The key is both the cache key and the label; handleDrinkWaterSetting writes the fresh
        // value under the same key.
        String key = "getDrinkWaterRemindSetting";
        CacheManager cacheManager = CacheManager.getInstance();
        // 检测缓存
        String cache = cacheManager.getString(key);
        if (!TextUtils.isEmpty(cache)) {
            DrinkWaterRemindSetting drinkWaterRemindSetting = GSON.fromJson(cache,
                    DrinkWaterRemindSetting.class);
            // The cached setting goes to onCache before the device is asked; this call has no null
            // check on the callback, unlike the handler.
            callback.onCache(drinkWaterRemindSetting);
        }

        // The device's period info is converted in handleDrinkWaterSetting, which also updates the
        // cache entry read above.
        bleConnection.enableDrinkWaterPeriod(crpDrinkWaterPeriodInfo -> handleDrinkWaterSetting(callback, cacheManager, key, crpDrinkWaterPeriodInfo));
    }

    /**
     * 获取自动测量心率实体变量 HeartRateSetting
     *
     * @param callback 回调
     */
    @Override
    public void getHealthSettingHeartRateAuto(AsyncCallback<HeartRateSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // Same cache-then-query pattern as the drink water getter, under its own key.
        String key = "getHealthSettingHeartRateAuto";
        CacheManager cacheManager = CacheManager.getInstance();
        // 检测缓存
        String cache = cacheManager.getString(key);
        if (!TextUtils.isEmpty(cache)) {
            HeartRateSetting heartRateSetting = GSON.fromJson(cache,
                    HeartRateSetting.class);
            callback.onCache(heartRateSetting);
        }

        // The device's max value and enable flag go to handleHeartRateAuto, which masks the value
        // to 0–255 and caps it at 150.
        bleConnection.queryMaxHeartRate((maxValue, enable) -> handleHeartRateAuto(callback, cacheManager, key, maxValue, enable));
    }

    /**
     * 获取心率测量的设置 HeartRateSetting
     *
     * @param callback 回调
     */
    @Override
    public void getHearRateDetectionInfo(AsyncCallback<HeartRateSetting, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // Same cache-then-query pattern, under its own key.
        String key = "getHearRateDetectionInfo";
        CacheManager cacheManager = CacheManager.getInstance();
        // 检测缓存
        String cache = cacheManager.getString(key);
        if (!TextUtils.isEmpty(cache)) {
            HeartRateSetting heartRateSetting = GSON.fromJson(cache,
                    HeartRateSetting.class);
            callback.onCache(heartRateSetting);
        }

        // The raw interval from the device goes to handleTimingHeartRate, which converts it from
        // 5-minute units to minutes.
        bleConnection.queryTimingMeasureHeartRate(interval -> handleTimingHeartRate(callback, cacheManager, key, interval));
    }

    /**
     * 获取久座提醒 SitAlertSettingInfo
     *
     * @param callback 回调
     */
    @Override
    public void getSitRemindSetting(AsyncCallback<SitAlertSettingInfo, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // No cache is read here; the handler reports only the enable flag.
        bleConnection.querySedentaryReminder(enable -> handleSitAlertSetting(callback, enable));
    }

    /**
     * 获取设备的睡眠表HealthSleepResult
     *
     * @param callback 回调
     */
    @Override
    public void getSleepChart(AsyncCallback<HealthSleepResult, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The sleep listener keeps the callback, so each later sleep event sends another result;
        // querySleep at the end triggers the first one.
        bleConnection.setSleepChangeListener(new CRPSleepChangeListener() {
            @Override
            public void a(CRPSleepInfo crpSleepInfo) {
                Logger.logInfo(logTag, "onSleepChange:" + GSON.toJson(crpSleepInfo));
                List<SleepDomain> sleepDomainList = new ArrayList<>();

                // parseSleep on the current device fills sleepDomainList for today's date string;
                // only its first entry is used below.
                currentDevice.parseSleep(sleepDomainList, DateUtil.getTodayOffset(0), crpSleepInfo);
                HealthSleepResult healthSleepResult;
                // With no parsed entry the callback still gets success, but with an empty
                // HealthSleepResult.
                if (!sleepDomainList.isEmpty()) {
                    SleepDomain sleepDomain = sleepDomainList.get(0);
                    healthSleepResult = new HealthSleepResult();
                    // The sleep date is parsed with the "yyyy-MM-dd" pattern and divided by 1000,
                    // giving seconds.
                    healthSleepResult.setDate(TimeFormat.format(sleepDomain.getDate(), "yyyy-MM-dd") / 1000);
                    healthSleepResult.setStartTime(sleepDomain.getStartTime());
                    healthSleepResult.setEndTime(sleepDomain.getEndTime());
                    healthSleepResult.setTotalDuration(sleepDomain.getTotalDuration());
                    healthSleepResult.setDeepDuration(sleepDomain.getDeepDuration());
                    healthSleepResult.setLightDuration(sleepDomain.getLightDuration());
                    healthSleepResult.setWakeDuration(sleepDomain.getWakeDuration());
                    healthSleepResult.setEyeDuration(sleepDomain.getEyeDuration());
                    // The result carries the phone's default time zone ID, not one taken from the
                    // device.
                    healthSleepResult.setTimezone(TimeZone.getDefault().getID());
                    List<SleepItem> sleepItemList = new ArrayList<>();
                    for (SleepDomain.Item item : sleepDomain.getItems()) {
                        SleepItem sleepItem = new SleepItem();
                        sleepItem.setDuration(item.getDuration());
                        sleepItem.setStart(item.getStart());
                        sleepItem.setEnd(item.getEnd());
                        sleepItem.setStatus(item.getStatus());
                        sleepItemList.add(sleepItem);
                    }

                    healthSleepResult.setSleepItems(sleepItemList);
                } else {
                    // An empty result is sent rather than null, so receivers need not null-check
                    // it.
                    healthSleepResult = new HealthSleepResult();
                }

                if (callback != null) {
                    callback.sendSuccessMessage(healthSleepResult);
                }
            }

            @Override
            public void b(int offset, CRPSleepInfo crpSleepInfo) {
                Logger.logInfo(logTag, "onPastSleepChange:" + offset + " " + GSON.toJson
                        (crpSleepInfo));
            }
        });
        // Runs after the listener is set, so the sleep data it triggers reaches the handler above.
        bleConnection.querySleep();
    }

    /**
     * 获取开关设置，实现 SwitchSetting的排列
     * @param callback 回调
     */
    @Override
    public void getSwitchSetting(AsyncCallback<List<SwitchSetting>, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // A fixed list is returned without asking the device: a single entry, music control
        // enabled.
        List<SwitchSetting> switchSettingList = new ArrayList<>();
        SwitchSetting switchSetting2 = new SwitchSetting();
        switchSetting2.enable = true;
        switchSetting2.type = SwitchSetting.Type.MUSIC_CONTROL;
        switchSettingList.add(switchSetting2);

        if(callback != null){
            callback.sendSuccessMessage(switchSettingList);
        }
    }

    /**
     * 获取目标卡路里消耗值
     * @param callback 回调
     */
    @Override
    public void getTargetCalories(AsyncCallback<Integer, Error> callback) {
        // Fixed target of 300, returned without a device check and through onSuccess rather than
        // sendSuccessMessage.
        if(callback != null){
            callback.onSuccess(300);
        }
    }

    /**
     * 获取目标运动时间
     * @param callback 回调
     */
    @Override
    public void getTargetSportTime(AsyncCallback<Integer, Error> callback) {
        // Fixed target of 30, returned the same way as the calorie target, with no device check.
        if(callback != null){
            callback.onSuccess(30);
        }
    }

    /**
     * 获取目标步数值
     * @param callback 回调
     */
    @Override
    public void getTargetStep(AsyncCallback<Integer, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // The cache holds the step count as a decimal string, written by handleTargetStep with
        // String.valueOf.
        String key = "getTargetStep";
        CacheManager cacheManager = CacheManager.getInstance();
        String cache = cacheManager.getString(key);
        if (!TextUtils.isEmpty(cache)) {
            // Integer.valueOf reads back that decimal string; a non-numeric cache entry would
            // throw NumberFormatException here.
            callback.onCache(Integer.valueOf(cache));
        }
        bleConnection.queryGoalStep(step -> handleTargetStep(callback, cacheManager, key, step));
    }

    /**
     * 获取设备的单位设置
     * @param callback 回调
     */
    @Override
    public void getUnitSetting(AsyncCallback<DeviceUnits, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // One DeviceUnits object is shared by every event of this listener, so a later event
        // updates and resends the same instance.
        DeviceUnits deviceUnits = new DeviceUnits();

        bleConnection.setWeatherChangeListener(new CRPWeatherChangeListener() {
            @Override
            public void b(int tempUnit) {
                Logger.logInfo(logTag, "onTempUnitChange: " + tempUnit);
                // Only 0 and 1 change the weather unit; any other value leaves the default but
                // still sends success.
                switch (tempUnit) {
                    case 0:
                        deviceUnits.setWeatherUnit(0);
                        break;
                    case 1:
                        deviceUnits.setWeatherUnit(1);
                        break;
                }
                if (callback != null) {
                    callback.sendSuccessMessage(deviceUnits);
                }
            }

            @Override
            public void a() {

            }
        });
        // Triggers the scale report that arrives in b() of the listener above.
        bleConnection.queryScale();
    }

    /**
     * 通知,实现AppNotification这个model类，然后通过switch判断不同的通知类型发送
     * @param notification 通知信息
     * @param callback 回调
     */
    @Override
    public void sendNotification(AppNotification notification,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        CRPMessageInfo crpMessageInfo = new CRPMessageInfo();
        // Default version used when the firmware string is empty or has fewer than three
        // dash-separated parts.
        int version = 0xAE;
        if (!TextUtils.isEmpty(currentDevice.getFwVer())) {
            // The third dash-separated part, with its dots removed, is read as the version:
            // "x-y-1.0.5" gives 105. A part that still holds non-digits makes parseInt throw
            // NumberFormatException.
            String[] fw = currentDevice.getFwVer().split("-");
            if (fw.length >= 3) {
                version = Integer.parseInt(fw[2].replace(".", ""));
            }
        }
        Logger.logInfo(logTag, "sendNotification version=" + version + " getType=" + notification.getType() + " fw=" + currentDevice.getFwVer());

        // The version and two false flags are set on every message before the type-specific
        // fields.
        crpMessageInfo.j(version);
        crpMessageInfo.f(false);
        crpMessageInfo.h(false);
        switch (notification.getType()) {
            case TELEPHONY:
                AppNotification.Telephony telephony = notification.getTelephony();
                crpMessageInfo.g(telephony.getNumber());
                crpMessageInfo.i(0);
                // For connected or disconnected call states, sendEmptyMessage() is called and the message is
                // dropped, so no message object is sent. The callback still gets success.
                if (AppNotification.Telephony.Status.CONNECTED == telephony.getStatus() || AppNotification.Telephony.Status.DISCONNECTED == telephony.getStatus()) {
                    bleConnection.sendEmptyMessage();
                    crpMessageInfo = null;
                }
                break;
            case SMS:
                AppNotification.Sms sms = notification.getSms();
                crpMessageInfo.i(1);
                crpMessageInfo.g(sms.getContent());
                break;
            case APP_MESSAGE:
                AppNotification.AppMessage appMessage = notification.getAppMessage();
                String appId = appMessage.getAppId();
                crpMessageInfo.g(appMessage.getText());
                // Without an app id, only the text is set and the message type stays unset; each
                // known id maps to its own fixed code.
                if (!TextUtils.isEmpty(appId)) {
                    switch (appId) {
                        case "system.sms":
                            crpMessageInfo.i(1);
                            break;
                        case "app.wx":
                            crpMessageInfo.i(2);
                            break;
                        case "app.qq":
                            crpMessageInfo.i(3);
                            break;
                        case "app.whatsapp":
                            crpMessageInfo.i(4);
                            break;
                        case "app.line":
                            crpMessageInfo.i(9);
                            break;
                        case "app.facebook":
                            crpMessageInfo.i(34);
                            break;
                        case "app.instagram":
                            crpMessageInfo.i(6);
                            break;
                        case "app.skype":
                            crpMessageInfo.i(7);
                            break;
                        case "app.twitter":
                            crpMessageInfo.i(35);
                            break;
                        case "app.kakao":
                            crpMessageInfo.i(8);
                            break;
                        // Any app id not listed above gets the shared code 128.
                        default:
                            crpMessageInfo.i(128);
                            break;
                    }
                }
                break;
        }

        // Skipped only for connected or disconnected calls, where the message was set to null
        // above.
        if (crpMessageInfo != null) {
            bleConnection.sendMessage(crpMessageInfo);
        }

        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 设置设备的语言，在 Locale 里面找到手机设置的语言，然后设置到对应的地方
     * @param locale 语音地方的国际化
     * @param callback 回调
     */
    @Override
    public void setDeviceLanguage(Locale locale, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // Each branch sets a device language code and a marker; the marker -1 sends the extra
        // command below before the code.
        int code = 0;
        int version = 1;
        if (TextUtils.equals(locale.getLanguage(), Locale.CHINESE.getLanguage())) {
            // Chinese with no country, or with the simplified Chinese country, gets code 1 and
            // marker 0, so it skips the extra command; any other Chinese country gets code 9.
            if (TextUtils.isEmpty(locale.getCountry()) || TextUtils.equals(locale.getCountry(), Locale.SIMPLIFIED_CHINESE.getCountry())) {
                code = 1;
                version = 0;
            } else {
                code = 9;
                version = -1;
            }
        } else if (TextUtils.equals(locale.getLanguage(), Locale.ENGLISH.getLanguage())) {
            code = 0;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), Locale.GERMAN.getLanguage())) {
            code = 4;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), Locale.FRENCH.getLanguage())) {
            code = 5;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("es").getLanguage())) {
            code = 6;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ru").getLanguage())) {
            code = 8;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ar").getLanguage())) {
            code = 7;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), Locale.JAPANESE.getLanguage())) {
            code = 2;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), Locale.ITALIAN.getLanguage())) {
            code = 11;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("pt").getLanguage())) {
            code = 12;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("nl").getLanguage())) {
            code = 13;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("pl").getLanguage())) {
            code = 14;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("sv").getLanguage())) {
            code = 15;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("da").getLanguage())) {
            code = 17;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("hu").getLanguage())) {
            code = 19;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("cs").getLanguage())) {
            code = 20;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("bg").getLanguage())) {
            code = 21;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ro").getLanguage())) {
            code = 22;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("sk").getLanguage())) {
            code = 23;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("uk").getLanguage())) {
            code = 10;
            version = -1;
        } else if (TextUtils.equals(locale.getLanguage(), new Locale("ko").getLanguage())) {
            code = 3;
            version = -1;
        } else {
            // Languages not listed fall back to code 0, the same as English.
            code = 0;
            version = -1;
        }

        // Every language except simplified Chinese sends setCmd51Operation((byte) 1) before the
        // language code.
        // After that, version is only used in the log line.
        if (version == -1) {
            bleConnection.setCmd51Operation((byte) 1);
            version = 1;
        }

        Logger.logInfo(logTag, "setDeviceLanguage crpDeviceLanguageType=" + code + " crpDeviceVersionType=" + version);
        // The code is cast to a byte; every value used here, up to 23, fits.
        bleConnection.setLanguage((byte) code);
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 设置勿扰模式的设置
     * @param setting 勿扰模式的设置项目
     * @param callback 回调
     */
    @Override
    public void setDeviceSettingDoNotDisturb(DoNotDisturbSetting setting,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // Only the first duration is sent; an empty durations list makes get(0) throw
        // IndexOutOfBoundsException, and the mode field is not sent at all.
        CRPPeriodTimeInfo timeInfo = new CRPPeriodTimeInfo();
        timeInfo.g(setting.getDurations().get(0).getStartTimeHour());
        timeInfo.h(setting.getDurations().get(0).getStartTimeMinute());
        timeInfo.e(setting.getDurations().get(0).getEndTimeHour());
        timeInfo.f(setting.getDurations().get(0).getEndTimeMinute());
        bleConnection.sendPeriodTime(timeInfo);
        if(callback != null){
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 抬腕亮屏设置
     * @param setting 抬腕的设置
     * @param callback 回调
     */
    @Override
    public void setDeviceSettingRaiseToWake(RaiseToWakeSetting setting,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        Logger.logInfo(logTag, "setDeviceSettingRaiseToWake: " + GSON.toJson(setting));

        // The enable flag and the time window go in two separate commands, the reverse of the two
        // queries in getDeviceSettingRaiseToWake.
        bleConnection.sendQuickView(setting.isEnable());

        CRPPeriodTimeInfo crpPeriodTimeInfo = new CRPPeriodTimeInfo();
        crpPeriodTimeInfo.g(setting.getStartTimeHour());
        crpPeriodTimeInfo.h(setting.getStartTimeMinute());
        crpPeriodTimeInfo.e(setting.getEndTimeHour());
        crpPeriodTimeInfo.f(setting.getEndTimeMinute());
        // The hours are sent as given, so an end hour of 24 produced by fillRaiseToWakeSetting is
        // sent back as 24.
        bleConnection.sendSecondPeriodTime(crpPeriodTimeInfo);
        Logger.logInfo(logTag, "setDeviceSettingRaiseToWake crpPeriodTimeInfo: " + GSON.toJson(crpPeriodTimeInfo));
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 设置喝水提醒的设置项目
     * @param setting 喝水提醒的设置
     * @param callback 回调
     */
    @Override
    public void setDrinkWaterRemindSetting(DrinkWaterRemindSetting setting,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        Logger.logError(logTag, "setDrinkWaterRemindSetting isEnable: " + setting.isEnable());

        // 关闭
        if (setting.isEnable() == false) {
            // Disabling sends only the queryDrinkWaterPeriod() call and returns before any of the
            // period values are
            // built.
            bleConnection.queryDrinkWaterPeriod();
            return;
        }

        // This point is reached only for an enabled setting, so the enable flag below is always
        // true.
        CRPDrinkWaterPeriodInfo drinkWaterPeriodInfo = new CRPDrinkWaterPeriodInfo();

        drinkWaterPeriodInfo.i(setting.isEnable());

        drinkWaterPeriodInfo.k(setting.getStartTimeHour());
        drinkWaterPeriodInfo.l(setting.getStartTimeMinute());
        drinkWaterPeriodInfo.j(setting.getInterval());
        drinkWaterPeriodInfo.g(setting.getCount());

        // The count is computed from the phone's current time in "HH:mm" against the start time
        // built from the setting.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        int currentWaterCount = 0;
        try {
            int startHour = setting.getStartTimeHour();
            int startMinute = setting.getStartTimeMinute();
            int interval = setting.getInterval();
            String startTime = startHour + ":" + startMinute;
            String nowTime = simpleDateFormat.format(new Date());
            // Minutes come from TimeUtil.getMinutesBetween; the start string is not zero-padded,
            // so 8:05 is passed as "8:5".
            int minuteTime = TimeUtil.getMinutesBetween(startTime, nowTime, simpleDateFormat);

            if (interval == 0) {
                currentWaterCount = 0;
            } else {
                // Integer division gives whole intervals passed: 150 minutes with an interval of
                // 60 gives 2. An interval of 0 is caught above to avoid division by zero.
                currentWaterCount = Integer.parseInt("" + minuteTime / interval);
            }
            drinkWaterPeriodInfo.h(currentWaterCount);
        } catch (ParseException e) {
            // If parsing fails the count is never set on the bean, but the bean is still sent
            // below.
            Logger.logError(logTag, "setDrinkWaterRemindSetting:" + e);
            e.printStackTrace();
        }

        Logger.logError(logTag, "setDrinkWaterRemindSetting drinkWaterPeriodInfo: " + GSON.toJson(drinkWaterPeriodInfo));
        Logger.logError(logTag, "setDrinkWaterRemindSetting settingInfo: " + GSON.toJson(setting));
        // Success is reported right after sending, without a device reply.
        bleConnection.sendDrinkWaterPeriod(drinkWaterPeriodInfo);
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 设置自动测量的参数
     * @param setting 自动测量的参数
     * @param callback 回调
     */
    @Override
    public void setHealthSettingHeartRateAuto(HeartRateSetting setting,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // 心率上限，最大150
        int max = setting.getMax();
        // 是否开启自动测量
        boolean enable = setting.isEnable();
        // The max is capped at 150 before the byte cast: 180 becomes 150, 120 stays 120. 150 does
        // not fit a signed byte and becomes -106, which handleHeartRateAuto turns back into 150 by
        // masking with 0xFF.
        byte maxHeartRate = (byte) Math.min(max, 150);
        // The capped max and the enable flag are sent together in one command.
        bleConnection.setMaxHeartRate(maxHeartRate, enable);
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 设置定时心率测量
     * @param setting 心率测量的设置值
     * @param callback 回调
     */
    @Override
    public void setHearRateDetectionInfo(HeartRateSetting setting,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        Logger.logInfo(logTag, "setHearRateDetectionInfo Interval=" + setting.getInterval());
        // 关闭
        if (setting.isEnable() == false) {
            bleConnection.takePicture();
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }

        // Minutes are converted to 5-minute units with integer division: 30 becomes 6, 32 also
        // becomes 6, so handleTimingHeartRate later reads it back as 30.
        int interval = setting.getInterval() / 5;
        // 开启
        bleConnection.sendDelayTime(interval);
        // Success is reported right after the interval is sent.
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 替换手表背景图
     * @param watchFaceBackground 表盘背景
     * @param callback 回调
     */
    @Override
    public void setRtkWatchFaceBackground(RtkWatchFaceBg watchFaceBackground,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // The full bitmap and its thumbnail are packed with LZO compression.
        CRPWatchFaceBackgroundInfo backgroundInfo = new CRPWatchFaceBackgroundInfo(watchFaceBackground.getBitmap(), watchFaceBackground.getThumbnailBitmap(), CRPWatchFaceLayoutInfo.CompressionType.LZO);
        // The constant 5 here matches the (byte) 5 passed to setDisplayWatchFace after the transfer
        // completes, so change both together.
        backgroundInfo.e(5);
        bleConnection.sendWatchFaceBackground(backgroundInfo, new CRPFileTransListener() {
            @Override
            public void onTransProgressChanged(int percent) {
                if (callback != null) {
                    // Percent is divided by 100 and rounded half-up to two decimals: 37 gives
                    // 0.37.
                    callback.sendProgressMessage(BigDecimal.valueOf(percent).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue());
                }
                Logger.logInfo(logTag, "sendWatchFaceBackground onTransProgressChanged: " + percent);
            }

            @Override
            public void a() {
                // cancelWatchFaceBackground is called both after success and after an error, so it
                // runs at the end of every transfer.
                bleConnection.setDisplayWatchFace((byte) 5);
                bleConnection.cancelWatchFaceBackground();
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
                Logger.logInfo(logTag, "sendWatchFaceBackground onTransCompleted: ");
            }

            @Override
            public void onTransStart() {
                Logger.logInfo(logTag, "sendWatchFaceBackground onTransProgressStarting: ");
            }

            @Override
            public void c(int code) {
                if (callback != null) {
                    callback.sendFailureMessage(new Error("" + code));
                }

                bleConnection.cancelWatchFaceBackground();
                Logger.logInfo(logTag, "sendWatchFaceBackground onError: " + code);
            }
        });
    }

    /**
     * 设置久坐提醒
     * @param setting 久坐提醒
     * @param callback 回调
     */
    @Override
    public void setSitRemindSetting(SitAlertSettingInfo setting,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        // Only the enable flag is sent; the rest of the sit alert setting is not used.
        boolean enable = setting.isEnable();
        bleConnection.setSedentaryReminder(enable);

        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    @Override
    public void setSwitchSetting(List<SwitchSetting> settingList,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // Nothing is sent to the device; the list is ignored and success is reported.
        if(callback != null){
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 单独设置目标步数
     * @param step 步数
     * @param callback 回调
     */
    @Override
    public void setTargetStep(int step, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }
        bleConnection.sendGoalStep(step);
        if(callback != null){
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 设置设备的单位（目前只处理温度单位）
     * @param distanceUnit 距离单位
     * @param weightUnit 质量的单位
     * @param weatherUnit 温度的单位
     * @param callback 回调
     */
    @Override
    public void setUnitSetting(int distanceUnit, int weightUnit, int weatherUnit,
            AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        Logger.logInfo(logTag, "setUnitSetting weatherType: " + weatherUnit);

        // Only the weather unit is handled, distance and weight units are ignored. 0 sends
        // nothing, 1 sends scale 0, and any other value sends scale 1.
        switch (weatherUnit) {
            case 0:
                break;
            case 1:
                bleConnection.setScale((byte) 0);
                break;
            default:
                bleConnection.setScale((byte) 1);
                break;
        }

        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 发送播放音乐的信息
     * @param musicInfo 音乐信息
     * @param callback 回调
     */
    @Override
    public void pushMusicInfo(MusicInfo musicInfo, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        if (musicInfo == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("musicInfo is null"));
            }
            return;
        }

        Logger.logInfo(logTag, "pushMusicInfo musicInfo: " + GSON.toJson(musicInfo));
        if (TextUtils.isEmpty(musicInfo.getTitle()) == false) {
            bleConnection.sendText(musicInfo.getTitle());
        }

        // The string built from the volume is never empty (even a null becomes "null"), so the
        // volume and max volume are sent whenever musicInfo is not null.
        if (TextUtils.isEmpty("" + musicInfo.getVolume()) == false) {
            bleConnection.sendMusicVolume(musicInfo.getVolume());
        }

        if (TextUtils.isEmpty("" + musicInfo.getMaxVolume()) == false) {
            bleConnection.sendMusicMaxVolume(musicInfo.getMaxVolume());
        }

        // PLAYING sends state 1 and any other non-null state sends 0; a null state sends nothing.
        if (musicInfo.getState() != null) {
            if (musicInfo.getState() == MusicInfo.State.PLAYING) {
                bleConnection.setMusicState((byte) 1);
            } else {
                bleConnection.setMusicState((byte) 0);
            }
        }

        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * 设置表盘布局
     * @param face WtS表盘
     * @param callback 回调
     */
    @Override
    public void setWatchFaceLayout(WstWatchFace face, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // Five fields are copied from the face into the layout bean, which is then sent in one
        // command; success follows without a device reply.
        CRPWatchFaceLayoutInfo layoutInfo = new CRPWatchFaceLayoutInfo();
        layoutInfo.f(face.getBackgroundPictureMd5());
        layoutInfo.i(face.getTextColor());
        layoutInfo.l(face.getTimeBottomContent());
        layoutInfo.m(face.getTimePosition());
        layoutInfo.n(face.getTimeTopContent());

        bleConnection.sendWatchFaceLayout(layoutInfo);
        if(callback != null){
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * Converts the device's drink water period into the app model and saves it as JSON under the
     * key read by getDrinkWaterRemindSetting. The cache is written only when a callback exists.
     */
    private void handleDrinkWaterSetting(AsyncCallback<DrinkWaterRemindSetting, Error> callback,
            CacheManager cacheManager, String key, CRPDrinkWaterPeriodInfo crpDrinkWaterPeriodInfo) {
        Logger.logInfo(logTag, "getDrinkWaterRemindSetting crpDrinkWaterPeriodInfo=" + GSON.toJson(crpDrinkWaterPeriodInfo));
        DrinkWaterRemindSetting drinkWaterRemindSetting = new DrinkWaterRemindSetting();
        drinkWaterRemindSetting.setEnable(crpDrinkWaterPeriodInfo.f());
        drinkWaterRemindSetting.setStartTimeHour(crpDrinkWaterPeriodInfo.getStartHour());
        drinkWaterRemindSetting.setStartTimeMinute(crpDrinkWaterPeriodInfo.getStartMinute());
        drinkWaterRemindSetting.setInterval(crpDrinkWaterPeriodInfo.getPeriod());
        drinkWaterRemindSetting.setCount(crpDrinkWaterPeriodInfo.getCount());
        Logger.logInfo(logTag, "getDrinkWaterRemindSetting setting=" + GSON.toJson(drinkWaterRemindSetting));

        // Cache write and success delivery happen together, so a call without a callback leaves
        // the cache unchanged.
        if (callback != null) {
            cacheManager.putString(key, GSON.toJson(drinkWaterRemindSetting));
            callback.sendSuccessMessage(drinkWaterRemindSetting);
        }
    }

    /**
     * Turns the device's max heart rate and enable flag into a HeartRateSetting and caches it
     * under the given key when a callback exists.
     */
    public static void handleHeartRateAuto(AsyncCallback<HeartRateSetting, Error> callback, CacheManager cacheManager, String key,
            int maxValue, boolean enable) {
        HeartRateSetting heartRateSetting = new HeartRateSetting();
        heartRateSetting.setEnable(enable);
        // Masking undoes sign extension of a byte: a device value read as -106 becomes 150 before
        // the 150 cap is applied.
        maxValue = maxValue & 0xFF;
        heartRateSetting.setMax(Math.min(maxValue, 150));
        if (callback != null) {
            cacheManager.putString(key, GSON.toJson(heartRateSetting));
            callback.sendSuccessMessage(heartRateSetting);
        }
    }

    /**
     * Turns the device's timed-measurement interval into a HeartRateSetting: enabled when
     * non-zero, with the interval given in minutes.
     */
    private void handleTimingHeartRate(AsyncCallback<HeartRateSetting, Error> callback, CacheManager cacheManager, String key,
            int interval) {
        Logger.logError(logTag, "queryTimingMeasureHeartRate interval=" + interval);
        HeartRateSetting heartRateSetting = new HeartRateSetting();
        // The enable flag is taken from the raw value before masking, so any non-zero value, even
        // a negative one, counts as enabled.
        heartRateSetting.setEnable(interval != 0);
        // 协议返回的是5分钟，需要乘以5
        interval = interval & 0xFF;
        // A device value of 6 becomes 30 minutes, the reverse of the division by 5 in
        // setHearRateDetectionInfo.
        interval *=5;
        heartRateSetting.setInterval(interval);
        Logger.logInfo(logTag, "queryTimingMeasureHeartRate: " + GSON.toJson(heartRateSetting));

        if (callback != null) {
            cacheManager.putString(key, GSON.toJson(heartRateSetting));
            callback.sendSuccessMessage(heartRateSetting);
        }
    }

    /**
     * Builds a single-duration DoNotDisturbSetting tagged "default" from the device's period info.
     */
    public static void buildDoNotDisturbSetting(AsyncCallback<DoNotDisturbSetting,Error> callback, int type, CRPPeriodTimeInfo crpPeriodTimeInfo) {
        // Only a type of 1 produces a setting. For any other value the callback receives nothing
        // from this method.
        if (type == 1) {
            int startHour = crpPeriodTimeInfo.getStartHour();
            int startMinute = crpPeriodTimeInfo.getStartMinute();
            int endHour = crpPeriodTimeInfo.getEndHour();
            int endMinute = crpPeriodTimeInfo.getEndMinute();

            DoNotDisturbSetting setting = new DoNotDisturbSetting();
            List<DndDuration> durationList = new LinkedList<>();
            DndDuration dndDuration = new DndDuration();
            dndDuration.setEndTimeHour(endHour);
            dndDuration.setEndTimeMinute(endMinute);
            dndDuration.setStartTimeHour(startHour);
            dndDuration.setStartTimeMinute(startMinute);
            dndDuration.setTag("default");
            durationList.add(dndDuration);

            setting.setDurations(durationList);
            // Equal start and end, such as 0:00 to 0:00, means the mode is DISABLE; any other
            // window, such as 22:00 to 7:00, means TIMING.
            if (startHour == endHour && startMinute == endMinute) {
                setting.setMode(DoNotDisturbSetting.DndMode.DISABLE);
            } else {
                setting.setMode(DoNotDisturbSetting.DndMode.TIMING);
            }
            if (callback != null) {
                callback.sendSuccessMessage(setting);
            }
        }
    }

    /**
     * Second step of the raise-to-wake query: adds the time window to the setting that already
     * holds the enable flag, then delivers it. The type value is only logged.
     */
    private void fillRaiseToWakeSetting(RaiseToWakeSetting raiseToWakeSetting, AsyncCallback<RaiseToWakeSetting, Error> callback, int type, CRPPeriodTimeInfo crpPeriodTimeInfo) {
        Logger.logInfo(logTag, "getDeviceSettingRaiseToWake queryQuickViewTime: " + GSON.toJson(crpPeriodTimeInfo));
        Logger.logInfo(logTag, "getDeviceSettingRaiseToWake queryQuickViewTime: " + type);
        // An end hour of 0 is reported as 24, so 8:00 to 0:00 reads as 8:00 to 24:00; the end
        // minute is copied unchanged.
        if (crpPeriodTimeInfo.getEndHour() == 0) {
            raiseToWakeSetting.setEndTimeHour(24);
        } else {
            raiseToWakeSetting.setEndTimeHour(crpPeriodTimeInfo.getEndHour());
        }

        raiseToWakeSetting.setEndTimeMinute(crpPeriodTimeInfo.getEndMinute());
        raiseToWakeSetting.setStartTimeHour(crpPeriodTimeInfo.getStartHour());
        raiseToWakeSetting.setStartTimeMinute(crpPeriodTimeInfo.getStartMinute());

        Logger.logInfo(logTag, "getDeviceSettingRaiseToWake RaiseToWakeSetting: " + GSON.toJson(raiseToWakeSetting));

        if (callback != null) {
            callback.sendSuccessMessage(raiseToWakeSetting);
        }
    }

    /**
     * First step of the raise-to-wake query: stores the enable flag in a new setting, which the
     * lambda below captures.
     */
    private void queryRaiseToWakeSetting(AsyncCallback<RaiseToWakeSetting, Error> callback, boolean enable) {
        RaiseToWakeSetting raiseToWakeSetting = new RaiseToWakeSetting();
        raiseToWakeSetting.setEnable(enable);
        // The setting is filled and sent only when the second period time answer arrives.
        bleConnection.querySecondPeriodTime((type, crpPeriodTimeInfo) ->
                fillRaiseToWakeSetting(raiseToWakeSetting, callback, type, crpPeriodTimeInfo));
    }

    /**
     * Reports only the watch face currently shown on the device; the list of supported faces is
     * logged but left out of the result.
     */
    private void buildWatchSurfaceList(AsyncCallback<DeviceDial, Error> callback, CRPSupportWatchFaceInfo crpSupportWatchFaceInfo) {
        int displayWatchFace = crpSupportWatchFaceInfo.a();
        List<Integer> supportWatchFaceList = crpSupportWatchFaceInfo.b();

        List<DeviceDial.SurfaceInfo> surfaceInfoList = new ArrayList<>();
        DeviceDial.SurfaceInfo surfaceInfo = new DeviceDial.SurfaceInfo();
        surfaceInfo.setId(displayWatchFace);
        // The one entry always has type 1 and the id of the face on display.
        surfaceInfo.setType(1);
        surfaceInfoList.add(surfaceInfo);
        Logger.logInfo(logTag, "querySupportWatchFace displayWatchFace: " + displayWatchFace + " ");
        Logger.logInfo(logTag, "querySupportWatchFace supportWatchFaceList: " + supportWatchFaceList.toString() + " ");

        DeviceDial deviceDial = new DeviceDial();
        deviceDial.setSurfaceInfos(surfaceInfoList);
        if (callback != null) {
            callback.sendSuccessMessage(deviceDial);
        }
    }

    /**
     * Wraps the device's sedentary reminder flag into a SitAlertSettingInfo; no cache is involved.
     */
    public static void handleSitAlertSetting(AsyncCallback<SitAlertSettingInfo, Error> callback, boolean enable) {
        SitAlertSettingInfo sitAlertSettingInfo = new SitAlertSettingInfo();
        sitAlertSettingInfo.setEnable(enable);
        if (callback != null) {
            callback.sendSuccessMessage(sitAlertSettingInfo);
        }
    }

    /**
     * Stores the step count as a decimal string, which getTargetStep reads back with
     * Integer.valueOf, then delivers it.
     */
    public static void handleTargetStep(AsyncCallback<Integer, Error> callback, CacheManager cacheManager, String key,
            int step) {
        // 存缓存
        if (callback != null) {
            cacheManager.putString(key, String.valueOf(step));
            callback.sendSuccessMessage(step);
        }
    }

    /**
     * 安装表盘
     *
     * @param deviceDialInfo deviceDialInfo
     * @param callback       回调
     */
    @Override
    public void installDeviceSurface(DeviceDialInfo deviceDialInfo, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        // Only cloud dial info is installed; for any other DeviceDialInfo type the method returns
        // without calling the callback.
        if (deviceDialInfo instanceof DeviceDialCloudInfo) {
            DeviceDialCloudInfo deviceDialCloudInfo = (DeviceDialCloudInfo) deviceDialInfo;
            // The dial id and the local tar file are handed over as they are; the file's existence
            // is not checked here.
            CRPCustomizeWatchFaceInfo crpCustomizeWatchFaceInfo = new CRPCustomizeWatchFaceInfo(deviceDialCloudInfo.getId(), new File(deviceDialCloudInfo.getLocalTarPath()));
            bleConnection.sendCustomizeWatchFace(crpCustomizeWatchFaceInfo, new CRPFileTransListener() {
                @Override
                public void onTransProgressChanged(int percent) {
                    if(callback != null){
                        // Percent is scaled to a fraction, so 50 becomes 0.5F.
                        callback.sendProgressMessage(percent / 100F);
                    }
                }

                @Override
                public void a() {
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                }

                @Override
                public void onTransStart() {
                }

                @Override
                public void c(int error) {
                    if(callback != null){
                        callback.sendFailureMessage(new Error("onError code=" + error));
                    }
                    // cancelCustomizeWatchFace() is called after the failure has been reported.
                    bleConnection.cancelCustomizeWatchFace();
                }
            }, 5);
        }
    }

    /**
     * 检查设备状态
     *
     * @param callback 回调
     * @return true代表成功 false 就是失败
     */
    public boolean checkCurrentDevice(AsyncCallback<?, Error> callback) {
        // The device fields are reloaded on every call, so switching devices through the listener
        // takes effect at the next operation.
        if (deviceListener != null) {
            currentDevice = deviceListener.getDevice();
            if (currentDevice != null) {
                bleDevice = currentDevice.getDevice();
                bleConnection = currentDevice.getBleConnection();
            }
        }

        // A null listener device leaves bleDevice as it was, so this check can pass on an earlier
        // value; the next check then fails because currentDevice is null.
        if (bleDevice == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("WearBleService.checkCurrentDevice currentDevice is null"));
            }
            return false;
        }
        // Both a missing device and a disconnected one fail with the "not login" error, and the
        // caller must return at once.
        if (currentDevice == null || !currentDevice.isConnected()) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("WearBleService.checkCurrentDevice currentDevice is not login"));
            }
            return false;
        }

        return true;
    }

    @Override
    public int getDeviceModel() {
        // Fixed model number for this implementation, not read from the device.
        return 0x0E;
    }

    /**
     * Maps a weather text code to the icon code used in the weather beans. Codes with no case keep
     * the default 3: 18 gives 1, 45 gives 6, 99 gives 3.
     */
    public final int mapWeatherIconType(int weather) {

        // Default for every code without its own case.
        int type = 3;
        switch (weather) {
            case 0:
                type = 5;
                break;
            case 1:
                type = 0;
                break;
            case 2:
                type = 2;
                break;
            case 6:
            case 13:
            case 32:
                type = 4;
                break;
            case 15:
            case 16:
            case 17:
                type = 4;
                break;
            case 18:
                type = 1;
                break;
            case 20:
            case 21:
            case 22:
                type = 6;
                break;
            case 23:
            case 24:
            case 29:
            case 30:
                type = 1;
                break;
            case 25:
            case 26:
            case 27:
            case 28:
                type = 7;
                break;
            case 45:
                type = 6;
                break;
            case 47:
                type = 0;
                break;

        }

        return type;
    }

    /**
     * Sends today's weather first, then the list of future days, then reports success.
     */
    @Override
    public void updateWeatherInfo(WatchWeatherInfo info, AsyncCallback<Void, Error> callback) {
        if (!checkCurrentDevice(callback)) {
            return;
        }

        List<WatchWeatherInfo.DayBean> day = info.getDay();
        List<WatchWeatherInfo.HourBean> hour = info.getHour();
        info.getId();
        String name = info.getName();
        info.getTime_zone();
        Logger.logInfo(logTag, "updateWeatherInfo day: " + GSON.toJson(day));
        Logger.logInfo(logTag, "updateWeatherInfo hour: " + GSON.toJson(hour));

        // 0 : 摄氏度 1：华氏度
        int cityUnit = info.getCityUnit();
        // Only a city unit of 1 switches to Fahrenheit; every other value keeps Celsius.
        boolean isF = false;
        if (cityUnit == 1) {
            isF = true;
        } else {
            isF = false;
        }


        // Today's bean gets the city name, single-space strings in two text fields and 0 in j()
        // before the temperature and icon are added.
        CRPTodayWeatherInfo mTodayWeatherInfo = new CRPTodayWeatherInfo();
        mTodayWeatherInfo.g(name);
        mTodayWeatherInfo.h(" ");
        mTodayWeatherInfo.i(" ");
        mTodayWeatherInfo.j(0);

        // Only the first hour is used for today's temperature and icon; with no hours the bean is
        // sent with just the fields set above.
        if (hour != null && hour.size() > 0) {
            int temp = Integer.parseInt(hour.get(0).getTemp());
            // Fahrenheit is °C × 1.8 + 32, rounded half-up to a whole number: 21 gives 69.8, which
            // becomes 70, and -3 gives 26.6, which becomes 27. The temperature string must be an
            // integer, or parseInt throws NumberFormatException.
            mTodayWeatherInfo.k(isF ? BigDecimal.valueOf(temp * 1.8 + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : temp);
            Logger.logInfo(logTag, "setTemp F : " + BigDecimal.valueOf(Integer.parseInt(hour.get(0).getTemp()) * 1.8 + 32)
                    .setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            Logger.logInfo(logTag, "setTemp C : " + Integer.parseInt(hour.get(0).getTemp()));

            String textType = hour.get(0).getTextType();
            if (!TextUtils.isEmpty(textType)) {
                mTodayWeatherInfo.l(mapWeatherIconType(Integer.parseInt(textType)));
            }
        }

        // Today's weather is sent before the future days are built, so it reaches the device even
        // if the day loop stops early.
        bleConnection.sendTodayWeather(mTodayWeatherInfo);

        CRPFutureWeatherInfo crpFutureWeatherInfo = new CRPFutureWeatherInfo();
        List<CRPFutureWeatherInfo.FutureBean> lastWeatherList = new ArrayList<>();
        // Each day becomes one future bean in list order; an empty text type leaves that day's
        // icon unset.
        if (day != null && day.size() > 0) {
            for (int i = 0; i < day.size(); i++) {
                WatchWeatherInfo.DayBean dayBean = day.get(i);
                if (dayBean == null) {
                    return;
                }

                CRPFutureWeatherInfo.FutureBean item = new CRPFutureWeatherInfo.FutureBean();

                String textType = dayBean.getTextType();
                if (!TextUtils.isEmpty(textType)) {
                    int icon = mapWeatherIconType(Integer.parseInt(textType));
                    item.f(icon);
                }

                String tempMin = dayBean.getTempMin();
                // Minimum and maximum use the same conversion as today's temperature: 10 °C
                // becomes 50 °F.
                item.e(isF ? BigDecimal.valueOf(Integer.parseInt(tempMin) * 1.8 + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : Integer.parseInt(tempMin));
                String tempMax = dayBean.getTempMax();
                item.d(isF ? BigDecimal.valueOf(Integer.parseInt(tempMax) * 1.8 + 32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : Integer.parseInt(tempMax));

                lastWeatherList.add(item);
            }
        }
        // An empty or null day list still sends a future weather bean with an empty list.
        crpFutureWeatherInfo.b(lastWeatherList);
        bleConnection.sendFutureWeather(crpFutureWeatherInfo);

        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

}
