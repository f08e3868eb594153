/*
 * Connects to a Bluetooth LE watch through its client library and exposes it as an app Device.
 * bind() and login() both open the link through sendTimeoutAndConnect(), which arms a 60-second
 * main-thread timeout and then calls connectReal(); a drop is retried after 2 seconds while that
 * timeout is still pending. Once linked, afterConnected() syncs the clock and marks the device
 * CONNECTED when the firmware version arrives. It also installs listeners that turn live readings
 * and watch button presses into device messages. startSyncData() registers listeners that parse
 * sleep, distance, calorie, step and heart-rate replies into records collected in shared fields,
 * and syncDataComplete() hands them over once, either when the heart-rate replies finish or when a
 * 10-second timeout fires.
 */
package com.ralvalia.moyang;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.caltenex.ble.CRPBleClient;
import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.CRPBleDevice;
import com.caltenex.ble.conn.bean.CRPBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPMovementHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPStepInfo;
import com.caltenex.ble.conn.bean.CRPStepsCategoryInfo;
import com.caltenex.ble.conn.callback.CRPDeviceFirmwareVersionCallback;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPCameraOperationListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPPhoneOperationListener;
import com.caltenex.ble.conn.listener.CRPSleepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepChangeListener;
import com.caltenex.ble.conn.listener.CRPStepsCategoryChangeListener;
import com.caltenex.ble.conn.listener.CRPWeatherChangeListener;
import com.caltenex.ble.conn.type.CRPHistoryDynamicRateType;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.global.device.model.MusicControl;
import com.ralvalia.groot.global.model.entity.BloodOxygenDomain;
import com.ralvalia.groot.global.model.entity.CalorieDomain;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.model.entity.DistanceDomain;
import com.ralvalia.groot.global.model.entity.HeartRateDomain;
import com.ralvalia.groot.global.model.entity.PersonProfile;
import com.ralvalia.groot.global.model.entity.SleepDomain;
import com.ralvalia.groot.global.model.entity.SportRecordDomain;
import com.ralvalia.groot.global.model.entity.StepDomain;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.error.ServerError;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.DateUtil;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device subclass whose connection, sync and parsing state lives in transient fields, so Java
 * serialization and Gson both skip it. Only the MAC and the values set through Device setters are
 * left to persist.
 */
public class CRPWatchBleDevice extends Device {
    /**
     * Message ids for mHandler. sendTimeoutAndConnect() posts the connect timeout with a 60-second
     * delay, and startSyncData() posts the sync timeout with a 10-second delay.
     */
    private final int MSG_CONNECT_TIMEOUT = 100;
    private final int MSG_SYNC_DATA_TIMEOUT = 200;
    /**
     * Replaced on every connectReal() attempt, retries included; stays null until the first bind()
     * or login(), which isConnected() relies on.
     */
    private transient CRPBleDevice bleDevice;
    /**
     * Package-visible and replaced on every connection attempt. Every method that talks to the
     * watch goes through this field, so it must be non-null before afterConnected(), syncTime() or
     * startSyncData() issue queries.
     */
    transient CRPBleConnection bleConnection;
    private final transient CRPBleClient bleClient;
    /**
     * Set only while a bind is in progress and nulled once the outcome is reported. connectReal()
     * reads it to decide whether a disconnect should set DISCONNECTED itself or leave the report
     * to bind().
     */
    transient OnDeviceBindListener onDeviceBindListener;
    /**
     * Held from login() until the connection succeeds, drops or times out. Each path nulls it
     * after reporting, so the caller hears back at most once.
     */
    private transient AsyncCallback<Void, Error> loginCallback;
    /**
     * Runs on the main looper, so both timeouts are handled on the main thread. Its pending
     * MSG_CONNECT_TIMEOUT message doubles as the flag for "connect window still open", which
     * connectReal() checks on each state change.
     */
    public transient Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Connect window expired. The connection is closed and the state becomes FAILURE,
            // unlike an explicit logout, which sets DISCONNECTED.
            if (msg.what == MSG_CONNECT_TIMEOUT) {
                removeMessages(MSG_CONNECT_TIMEOUT);
                Logger.logError(TAG, "connect timeout MSG_CONNECT_TIMEOUT");
                if (bleConnection != null) {
                    bleConnection.close();
                }
                setDeviceState(State.FAILURE, null);
                // Only a pending login is failed here; a bind in progress is not notified by this
                // branch.
                if (loginCallback != null) {
                    loginCallback.sendFailureMessage(new Error("disconnect"));
                    loginCallback = null;
                }
            } else if (msg.what == MSG_SYNC_DATA_TIMEOUT) {
                Logger.logError(TAG, "sync data timeout MSG_SYNC_DATA_TIMEOUT");
                // Whatever records have arrived by now are delivered; syncDataComplete() drops the
                // record types that received nothing.
                syncDataComplete();
            }
        }
    };
    /**
     * Movement records from the latest batch, waiting to be paired with history heart-rate data.
     * The copy-on-write list lets the loop in f() remove matched entries while it iterates,
     * because the loop walks a snapshot.
     */
    private transient List<CRPMovementHeartRateInfo> crpMovementHeartRateInfos = new CopyOnWriteArrayList<>();
    /**
     * Per-sync heart-rate handler. The connection's own listener set in afterConnected() forwards
     * d() results to it, so sync heart-rate replies reach startSyncData()'s parsing only through
     * that forwarding. syncDataComplete() nulls it so that late replies are ignored.
     */
    private transient CRPHeartRateChangeListener crpHeartRateChangeListener;
    /**
     * The upload envelope and its typed data lists are rebuilt by each startSyncData() call and
     * finished by syncDataComplete(), which prunes datas and attaches it to dataUploadDomain.
     */
    private transient DataUploadDomain dataUploadDomain;
    private transient List<DataUploadDomain.Data> datas;
    /**
     * Lock held by syncDataComplete() while it prunes and hands over datas; no other method in
     * this class takes it.
     */
    private transient final Object LOCK_DATA = new Object();
    private transient OnDeviceDataFetchListener<List<byte[]>, Error> onDeviceDataFetchListener;
    /**
     * False until a sync receives yesterday's heart rate. While false, each sync also asks for
     * past sleep, past steps, yesterday's step categories and yesterday's heart rate; afterwards
     * only today's data is requested.
     */
    private transient boolean hasSyncPastData;
    /**
     * Only e() acts on its value; the other callbacks just log what they receive.
     */
    private transient final CRPBloodOxygenChangeListener mBloodOxygenChangeListener = new CRPBloodOxygenChangeListener() {
        @Override
        public void a(boolean continueState) {
            Logger.logInfo(TAG, "onContinueState: " + continueState);
        }

        @Override
        public void b(int timingMeasure) {
            Logger.logInfo(TAG, "onTimingMeasure: " + timingMeasure);
        }

        @Override
        public void c(List<CRPHistoryBloodOxygenInfo> list) {
            Logger.logInfo(TAG, "onHistoryBloodOxygen: " + GSON.toJson(list));
        }

        @Override
        public void d(CRPBloodOxygenInfo crpBloodOxygenInfo) {
            Logger.logInfo(TAG, "onContinueBloodOxygen: " + crpBloodOxygenInfo.a().size());
            Logger.logInfo(TAG, "onContinueBloodOxygen: " + GSON.toJson(crpBloodOxygenInfo));
        }

        @Override
        public void e(int bloodOxygen) {
            Logger.logInfo(TAG, "onBloodOxygen: " + bloodOxygen);
            // Readings outside 1 to 100 are dropped. An accepted reading becomes a one-item record
            // whose total, max and min all equal the reading, with amount 1 and a 60-second
            // interval.
            if (bloodOxygen <= 100 && bloodOxygen > 0) {
                BloodOxygenDomain bloodOxygenDomain = new BloodOxygenDomain();
                bloodOxygenDomain.setDate(DateUtil.getTodayOffset(0));
                bloodOxygenDomain.setDid(CRPWatchBleDevice.this.getDid());
                bloodOxygenDomain.setTimezone(TimeZone.getDefault().getID());
                bloodOxygenDomain.setInterval(60);
                bloodOxygenDomain.setTotal(bloodOxygen);
                bloodOxygenDomain.setAmount(1);
                bloodOxygenDomain.setMax(bloodOxygen);
                bloodOxygenDomain.setMin(bloodOxygen);
                List<BloodOxygenDomain.Item> bloodOxygenItemList = new ArrayList<>();
                // The single item's offset comes from DateUtil.getOffsetMinute(), and the record
                // is dated today via getTodayOffset(0).
                bloodOxygenItemList.add(new BloodOxygenDomain.Item(DateUtil.getOffsetMinute(), bloodOxygen));
                bloodOxygenDomain.setItems(bloodOxygenItemList);
                CRPWatchBleDevice.this.sendDeviceMessage(DeviceCmd.UPLOAD_HEALTH_DATA, bloodOxygenDomain, null);
            }
        }
    };

    /**
     * Only stores the MAC and keeps the client; no connection is opened until bind() or login().
     */
    public CRPWatchBleDevice(String mac) {
        setMac(mac);
        // bleClient is set once here, from the application object, and connectReal() uses it on
        // every connection attempt.
        bleClient = CRPBleClient.a(AppRuntime.application);
    }

    /**
     * Called after a successful bind or login. Each call replaces every listener on the current
     * connection, so the listeners always belong to the latest bleConnection.
     */
    private void afterConnected() {
        if (bleConnection != null) {
            // syncTime() dereferences bleConnection without a check, so it is called only inside
            // this non-null guard.
            syncTime(null);
            // The device becomes CONNECTED only when the firmware version reply arrives, not when
            // the link comes up. Until then isConnected() returns false while isConnecting() keeps
            // the earlier state.
            bleConnection.queryFirmwareVersion(new CRPDeviceFirmwareVersionCallback() {
                @Override
                public void a(String version) {
                    Logger.logInfo(TAG, "queryFrimwareVersion version:" + version);
                    CRPWatchBleDevice.this.setFwVer(version);
                    CRPWatchBleDevice.this.setDeviceState(State.CONNECTED, null);

                }
            });
            bleConnection.setBloodOxygenChangeListener(mBloodOxygenChangeListener);
            // This listener drives the sport-record chain: b() stores a movement batch and asks
            // for the first history group, and each f() completion asks for the next group, up to
            // the third.
            bleConnection.setHeartRateChangeListener(new CRPHeartRateChangeListener() {
                @Override
                public void a(int measuring) {
                    Logger.logInfo(TAG, "HeartRateChange onMeasuring:" + measuring);
                }

                @Override
                public void b(List<CRPMovementHeartRateInfo> list) {
                    Logger.logInfo(TAG, "HeartRateChange onMovementMeasureResult:" + GSON.toJson(list));
                    // A null batch is ignored. An empty batch also leaves the stored movements in
                    // place, and no history query is sent for it.
                    if (list == null) {
                        return;
                    }
                    if (!list.isEmpty()) {
                        // Clearing before addAll keeps only the newest batch, so movements from an
                        // older batch are not matched again.
                        crpMovementHeartRateInfos.clear();
                        crpMovementHeartRateInfos.addAll(list);
                        // 获取历史数据
                        if (bleConnection != null) {
                            bleConnection.queryHistoryDynamicRate(CRPHistoryDynamicRateType.FIRST_HEART_RATE);
                        }
                    }
                }

                @Override
                public void c(List<CRPHistoryHeartRateInfo> list) {
                    Logger.logInfo(TAG, "HeartRateChange onHistoryHeartRate:" + GSON.toJson(list));
                }

                @Override
                public void d(CRPHeartRateInfo crpHeartRateInfo) {
                    Logger.logInfo(TAG, "HeartRateChange on24HourMeasureResult:" + GSON.toJson(crpHeartRateInfo));
                    // Forwards to the sync handler from startSyncData(); outside a sync that field
                    // is null and the result is only logged.
                    if (crpHeartRateChangeListener != null) {
                        crpHeartRateChangeListener.d(crpHeartRateInfo);
                    }
                }

                @Override
                public void e(int heartRate) {
                    // A value of 255 is ignored. Any other value replaces the app-wide last heart
                    // rate, stamped with the current time in seconds, and asks the UI to refresh.
                    if (heartRate != 255) {
                        DevicePropValue.HealthHeartRate lastHeartRate = new DevicePropValue.HealthHeartRate();
                        lastHeartRate.setLastHeartRate(heartRate);
                        lastHeartRate.setTime(System.currentTimeMillis() / 1000);
                        AppRuntime.devicePropValue.setLastHeartRate(lastHeartRate);
                        CRPWatchBleDevice.this.sendDeviceMessage(DeviceCmd.REFRESH_UI, null, null);
                    }
                }

                @Override
                public void f(CRPHistoryDynamicRateType crpHistoryDynamicRateType, CRPHeartRateInfo crpHeartRateInfo) {
                    Logger.logInfo(TAG, "HeartRateChange onMeasureComplete:" + crpHistoryDynamicRateType + "  " + GSON.toJson(crpHeartRateInfo));
                    // The movement list is filled only by b(). Matched movements are removed on
                    // each completion and the rest are cleared after the third. A completion with
                    // an empty list returns here and requests nothing further.
                    if (crpMovementHeartRateInfos.isEmpty()) {
                        Logger.logError(TAG, "HeartRateChange onMeasureComplete no sport record and return");
                        return;
                    }
                    // One record is built per movement that matches this history group, plus, on
                    // the third group only, one per movement that still has no match.
                    List<SportRecordDomain> sportRecordDomains = new ArrayList<>();
                    SportRecordDomain sportRecord = null;
                    for (CRPMovementHeartRateInfo crpMovementHeartRateInfo : crpMovementHeartRateInfos) {
                        // 运动开始时间与心率记录时间相差小于1分钟，才当做关联记录
                        if (Math.abs(crpMovementHeartRateInfo.d() - crpHeartRateInfo.c()) / 1000 < 60) {
                            sportRecord = parseSportRecord(crpMovementHeartRateInfo, crpHeartRateInfo);
                            // A matched movement leaves the list so that later groups cannot pair
                            // it again. The loop keeps running over its snapshot.
                            crpMovementHeartRateInfos.remove(crpMovementHeartRateInfo);
                        } else if (CRPHistoryDynamicRateType.THIRD_HEART_RATE == crpHistoryDynamicRateType) {
                            sportRecord = parseSportRecord(crpMovementHeartRateInfo, null);
                        } else {
                            sportRecord = null;
                        }
                        if (sportRecord != null) {
                            sportRecordDomains.add(sportRecord);
                        }
                    }
                    // After the third group nothing is left to pair, so the list is emptied.
                    // Without this, movements recorded in the third pass would stay for the next
                    // batch.
                    if (CRPHistoryDynamicRateType.THIRD_HEART_RATE == crpHistoryDynamicRateType) {
                        crpMovementHeartRateInfos.clear();
                    }
                    if (!sportRecordDomains.isEmpty()) {
                        CRPWatchBleDevice.this.sendDeviceMessage(DeviceCmd.UPLOAD_SPORT_RECORD, sportRecordDomains, null);
                    }
                    // 依次拉取下一组历史数据
                    if (CRPHistoryDynamicRateType.FIRST_HEART_RATE == crpHistoryDynamicRateType) {
                        // FIRST asks for SECOND and SECOND asks for THIRD; a THIRD completion asks
                        // for nothing, which ends the chain.
                        bleConnection.queryHistoryDynamicRate(CRPHistoryDynamicRateType.SECOND_HEART_RATE);
                    } else if (CRPHistoryDynamicRateType.SECOND_HEART_RATE == crpHistoryDynamicRateType) {
                        bleConnection.queryHistoryDynamicRate(CRPHistoryDynamicRateType.THIRD_HEART_RATE);
                    }
                }
            });
            // These three listeners are fields, so the same instances are re-registered on each
            // new connection.
            bleConnection.setWeatherChangeListener(weatherChangeListener);
            bleConnection.setPhoneOperationListener(phoneOperationListener);
            bleConnection.setCameraOperationListener(crpCameraListener);
        }

    }

    /**
     * a() asks the app to fetch weather for the watch; b() ignores its argument.
     */
    private transient final CRPWeatherChangeListener weatherChangeListener = new CRPWeatherChangeListener() {
        @Override
        public void a() {
            Logger.logInfo(TAG, "CRPWeatherChangeListener CRPWeatherChangeListener the callBack");
            CRPWatchBleDevice.this.sendDeviceMessage(DeviceCmd.FETCH_WEATHER, null, null);

        }

        @Override
        public void b(int tempUnit) {

        }
    };
    private transient final CRPPhoneOperationListener phoneOperationListener = operationCmd -> {
        MusicControl musicControl = new MusicControl();
        // The code is cast to byte before matching. 4 and 5 map to VOLUME up and down, and 3 sends
        // a call rejection instead of a music command.
        switch ((byte) operationCmd) {
            case 1:
                musicControl.setCmd(MusicControl.Cmd.PREVIOUS);
                break;
            case 2:
                musicControl.setCmd(MusicControl.Cmd.NEXT);
                break;
            case 6:
                musicControl.setCmd(MusicControl.Cmd.PLAY);
                break;
            case 7:
                musicControl.setCmd(MusicControl.Cmd.PAUSE);
                break;
            case 4:
                musicControl.setCmd(MusicControl.Cmd.VOLUME);
                musicControl.setVolume(1);
                break;
            case 5:
                musicControl.setCmd(MusicControl.Cmd.VOLUME);
                break;
            case 3:
                sendDeviceMessage(DeviceCmd.APP_NOTIFICATION_REJECT_CALL, null, null);
                return;
        }
        // Every code other than 3 reaches this line and sends a MUSIC_CONTROL message, including
        // codes with no case, whose MusicControl has no command set.
        sendDeviceMessage(DeviceCmd.MUSIC_CONTROL, musicControl, null);
    };

    /**
     * Each camera event from the watch is passed on as a REMOTE_CAMERA device message.
     */
    private transient final CRPCameraOperationListener crpCameraListener = () -> sendDeviceMessage(DeviceCmd.REMOTE_CAMERA, null, null);

    /**
     * Opens one connection attempt and handles its state changes: 2 means linked, 0 means dropped,
     * and 1 is only logged. connectionStateListener is passed only 2, while the window is open, or
     * 0, once it is closed; its state values are the same ones seen here.
     */
    final void connectReal(CRPBleConnectionStateListener connectionStateListener) {
        bleDevice = bleClient.b(getMac());
        bleConnection = bleDevice.connect();
        // CONNECTING is set on every attempt, so retries keep the device in that state until the
        // window closes.
        setDeviceState(State.CONNECTING, null);
        bleConnection.setConnectionStateListener(new CRPBleConnectionStateListener() {
            @Override
            public void a(int state) {
                Logger.logInfo(TAG, "onConnectionStateChange state=" + state);
                if (2 == state) {
                    // A link counts only while the connect timeout is still queued.
                    // removeCallbacksAndMessages(null) then clears that timeout together with any
                    // other pending handler message, such as a queued sync timeout.
                    if (mHandler != null && mHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                        mHandler.removeCallbacksAndMessages(null);
                        if (connectionStateListener != null) {
                            connectionStateListener.a(state);
                        }
                    } else {
                        Logger.logError(TAG, "onConnectionStateChange connect timeout");
                        if (bleConnection != null) {
                            bleConnection.close();
                        }
                        setDeviceState(State.DISCONNECTED, null);
                    }
                } else if (0 == state) {
                    if (bleConnection != null) {
                        bleConnection.close();
                    }
                    // While the window is open, a drop is not reported; instead a fresh attempt
                    // runs after 2 seconds, for as long as the 60-second timeout is pending.
                    if (mHandler != null && mHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                        Logger.logInfo(TAG, "onConnectionStateChange connect fail and retry after 2s");
                        GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mHandler != null && mHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                                    connectReal(connectionStateListener);
                                } else if (connectionStateListener != null) {
                                    // The window closed meanwhile, so no new connection is
                                    // opened, but the caller still learns of the failure.
                                    connectionStateListener.a(state);
                                }
                            }
                        }, 2 * 1000);
                    } else {
                        // During a bind, bind() reports the drop itself and leaves the device
                        // state alone here; outside a bind the device becomes DISCONNECTED.
                        if (onDeviceBindListener == null) {
                            setDeviceState(State.DISCONNECTED, null);
                        }
                        if (connectionStateListener != null) {
                            connectionStateListener.a(state);
                        }
                    }
                } else if (1 == state) {
                    Logger.logInfo(TAG, "onConnectionStateChange state=STATE_CONNECTING");
                }
            }
        });
    }

    /**
     * Adds at most one distance record and one calorie record for the date, each only when its
     * source value is above zero, so an idle day adds nothing.
     */
    private void parseDistanceAndCalorie(List<DistanceDomain> distanceRecords, List<CalorieDomain> calorieRecords, String date, CRPStepInfo crpStepInfo) {
        if (crpStepInfo.b() > 0) {
            DistanceDomain distanceDomain = new DistanceDomain();
            distanceDomain.setDate(date);
            distanceDomain.setDid(getDid());
            distanceDomain.setTotal(crpStepInfo.b());
            distanceDomain.setTimezone(TimeZone.getDefault().getID());
            Logger.logInfo(TAG, "parseDistanceAndCalorie distanceDomain:" + GSON.toJson(distanceDomain));
            distanceRecords.add(distanceDomain);
        }
        if (crpStepInfo.a() > 0) {
            CalorieDomain calorieDomain = new CalorieDomain();
            calorieDomain.setDate(date);
            calorieDomain.setDid(getDid());
            // The value from a() is scaled by 1000 before storing, the same factor used for the
            // app-wide calories in startSyncData() and for sport records.
            calorieDomain.setTotal(crpStepInfo.a() * 1000);
            calorieDomain.setTimezone(TimeZone.getDefault().getID());
            Logger.logInfo(TAG, "parseDistanceAndCalorie calorieDomain:" + GSON.toJson(calorieDomain));
            calorieRecords.add(calorieDomain);
        }
    }

    /**
     * Builds one heart-rate record for the date from the list a(), with d() setting the spacing;
     * lists that are null, longer than one day or without a positive total are skipped.
     */
    private void parseHeartRate(List<HeartRateDomain> heartRateRecords, String date, CRPHeartRateInfo crpHeartRateInfo) {
        //解析逻辑：
        //数组总长度计算
        //解析每个时间段
        if (crpHeartRateInfo.a() == null) {
            Logger.logError(TAG, "parseHeartRate size error");
            return;
        }
        // d() is treated as minutes between samples. Example: d() = 5 gives 1440 / 5 = 288 entries
        // at most, and a longer list is rejected as invalid.
        int heartRateListSize = 24 * 60 / crpHeartRateInfo.d();
        Logger.logInfo(TAG, "parseHeartRate size=" + heartRateListSize + "  getTimeInterval=" + crpHeartRateInfo.d() + " getHeartRateList=" + crpHeartRateInfo.a().size());
        //超过一天的长度，就是出错的数据
        if (crpHeartRateInfo.a().size() > heartRateListSize) {
            Logger.logError(TAG, "parseHeartRate data error and return");
            return;
        }
        HeartRateDomain heartRateDomain = new HeartRateDomain();
        heartRateDomain.setDate(date);
        heartRateDomain.setDid(getDid());

        // The record's interval is in seconds, so d() = 5 gives 300.
        int interval = crpHeartRateInfo.d() * 60;
        heartRateDomain.setInterval(interval);
        heartRateDomain.setTimezone(TimeZone.getDefault().getID());
        // Zero marks max and min as not yet set, so the first positive sample fills both.
        int total = 0;
        int max = 0;
        int min = 0;
        List<HeartRateDomain.Item> items = new ArrayList<>();
        for (int i = 0; i < crpHeartRateInfo.a().size(); i++) {
            int heart = crpHeartRateInfo.a().get(i);
            // total adds every entry, while items, max and min use only positive ones. Skipped
            // entries keep their index, so offsets stay aligned. Example: [0, 72, 0, 80] gives
            // items (1,72) and (3,80), total 152, max 80, min 72, amount 2.
            total += heart;
            if (heart > 0) {
                items.add(new HeartRateDomain.Item(i, heart));
                if (max == 0 || heart > max) {
                    max = heart;
                }
                if (min == 0 || heart < min) {
                    min = heart;
                }
            }
        }
        //没有有效数据就不上传了
        if (total <= 0) {
            return;
        }
        // Only today's record updates the app-wide last heart rate, using the last positive
        // sample.
        if (!items.isEmpty() && TextUtils.equals(date, DateUtil.getTodayOffset(0))) {
            DevicePropValue.HealthHeartRate lastHeartRate = new DevicePropValue.HealthHeartRate();
            HeartRateDomain.Item lastItem = items.get(items.size() - 1);
            lastHeartRate.setLastHeartRate(lastItem.getValue());
            // Time is midnight of the date in seconds plus offset times interval. Example: offset
            // 3 with interval 300 gives 900 seconds after midnight.
            lastHeartRate.setTime(DateUtil.getStringToDate(date, "yyyy-MM-dd") / 1000 + (long) lastItem.getOffset() * heartRateDomain.getInterval());
            Logger.logInfo(TAG, "parseHeartRate lastHeartRate:" + GSON.toJson(lastHeartRate));
            AppRuntime.devicePropValue.setLastHeartRate(lastHeartRate);
        }
        heartRateDomain.setTotal(total);
        heartRateDomain.setAmount(items.size());
        heartRateDomain.setMax(max);
        heartRateDomain.setMin(min);
        heartRateDomain.setItems(items);
        Logger.logInfo(TAG, "parseHeartRate heartRateDomain:" + GSON.toJson(heartRateDomain));
        heartRateRecords.add(heartRateDomain);
    }

    /**
     * Returns null when the movement is null, when g() is 0, or when parseSportType() rejects its
     * type. heartRate may be null, and then the record carries no heart-rate fields.
     */
    private SportRecordDomain parseSportRecord(CRPMovementHeartRateInfo crpMovementHeartRateInfo, CRPHeartRateInfo crpHeartRateInfo) {
        SportRecordDomain sportRecordDomain = null;
        int sportType;
        // Requiring g() to be nonzero also keeps the speed division by duration from dividing by
        // zero.
        if (crpMovementHeartRateInfo != null && crpMovementHeartRateInfo.g() != 0) {
            Logger.logInfo(TAG, "parseSportRecord crpMovementHeartRateInfo=" + GSON.toJson(crpMovementHeartRateInfo));
            Logger.logInfo(TAG, "parseSportRecord crpHeartRateInfo=" + GSON.toJson(crpHeartRateInfo));
            // Types that parseSportType() maps to -1 are dropped; the caller then skips the null
            // result.
            sportType = parseSportType(crpMovementHeartRateInfo.f());
            if (sportType == -1) {
                Logger.logError(TAG, "parseSportRecord not support sport=" + crpMovementHeartRateInfo.f());
                return null;
            }
            sportRecordDomain = new SportRecordDomain();
            sportRecordDomain.setDid(getDid());
            sportRecordDomain.setTimezone(TimeZone.getDefault().getID());
            sportRecordDomain.setTrainingType(sportType);
            // Start and end are stored as the movement values divided by 1000 and cast to int.
            sportRecordDomain.setStartTime((int) (crpMovementHeartRateInfo.d() / 1000));
            sportRecordDomain.setEndTime((int) (crpMovementHeartRateInfo.c() / 1000));
            int durationSecond = crpMovementHeartRateInfo.g();
            sportRecordDomain.setDuration(durationSecond);
            sportRecordDomain.setStep(crpMovementHeartRateInfo.e());
            sportRecordDomain.setDistance(crpMovementHeartRateInfo.b());
            sportRecordDomain.setCalorie(crpMovementHeartRateInfo.a() * 1000);
            // Speed and pace are derived only when b() is above zero, so pace never divides by
            // zero. Stride also needs e() above zero.
            if (crpMovementHeartRateInfo.b() > 0) {
                if (crpMovementHeartRateInfo.e() > 0) {
                    // Example: b() = 1500 and e() = 2000 give 1500 * 100 / 2000 = 75.
                    sportRecordDomain.setStepStrides(crpMovementHeartRateInfo.b() * 100 / crpMovementHeartRateInfo.e());
                }
                // Example: b() = 1500 over 900 seconds gives 1.5 / 0.25 = 6.0, rounded to two
                // decimals.
                float speed = crpMovementHeartRateInfo.b() / 1000.0f / (durationSecond / 3600f);
                speed = DigitFormater.formatDigit(speed, 2);
                sportRecordDomain.setAvgSpeed(speed);
                // Example: 900 seconds over 1500 / 1000 = 1.5 gives a pace of 600.
                int avgPace = (int) ((float) durationSecond / (crpMovementHeartRateInfo.b() / 1000.0f));
                sportRecordDomain.setAvgPace(avgPace);
            }
            //步频
            int durationMinute = (int) Math.ceil(durationSecond / 60f);
            if (durationMinute > 0) {
                sportRecordDomain.setStepFrequency(crpMovementHeartRateInfo.e() / durationMinute);
            }
            // 运动心率

            if (crpHeartRateInfo != null && CRPHeartRateInfo.HeartRateType.PART_HEART_RATE == crpHeartRateInfo.b()) {
                List<SportRecordDomain.HeartRate> heartRates = new ArrayList<>();
                int max = 0;
                int min = 0;
                int total = 0;
                for (int i = 0; i < crpHeartRateInfo.a().size(); i++) {
                    Integer ecg = crpHeartRateInfo.a().get(i);
                    heartRates.add(new SportRecordDomain.HeartRate(i, ecg));
                    total += ecg;
                    // The first sample seeds both max and min; after that, each sample is compared
                    // with them.
                    if (i == 0) {
                        max = ecg;
                        min = max;
                    } else {
                        if (max < ecg) {
                            max = ecg;
                        }
                        if (min > ecg) {
                            min = ecg;
                        }
                    }
                }
                sportRecordDomain.setMaxHeartRate(max);
                sportRecordDomain.setMinHeartRate(min);
                sportRecordDomain.setAvgHeartRate(total / crpHeartRateInfo.a().size());
                sportRecordDomain.setHeartRates(heartRates);
                // The per-sample interval is in seconds, d() times 60, as in parseHeartRate().
                sportRecordDomain.setInterval(crpHeartRateInfo.d() * 60);
                // 获取年龄
                int age = 25;
                UserService userService = ModuleManager.getInstance().getUserService();
                PersonProfile personProfile;
                if (userService != null && (personProfile = userService.getAccountInfo().getProfile()) != null) {
                    PersonProfile.Profile profile = personProfile.getList();
                    if (profile != null) {
                        PersonProfile.Profile.Birthday birthday = profile.getBirthday();
                        if (birthday != null) {
                            int year = Calendar.getInstance().get(Calendar.YEAR);
                            age = year - birthday.getYear();
                        }
                    }
                }
                if (age <= 0) {
                    age = 25;
                }
                Logger.logInfo(TAG, "parseSportRecord age=" + age);
                int[] sections = new int[6];//6个区间值
                // Each sample is compared with 208 minus 0.7 times the age and counted into one of
                // six zones. Example: age 30 gives 187, so a sample of 150 gives 0.802 and adds 60
                // to sections[4].
                double maxIntensityHeartRate = 208 - (0.7 * age);
                for (Integer heart : crpHeartRateInfo.a()) {
                    double heartScope = heart / maxIntensityHeartRate;
                    if (heartScope < 0.5) {
                        sections[0] += 60;//一分钟
                    } else if (heartScope <= 0.6) {
                        sections[1] += 60;
                    } else if (heartScope <= 0.7) {
                        sections[2] += 60;
                    } else if (heartScope <= 0.8) {
                        sections[3] += 60;
                    } else if (heartScope <= 0.9) {
                        sections[4] += 60;
                    } else {
                        sections[5] += 60;
                    }
                }
                sportRecordDomain.setHeartRateSections(sections);
            }
            Logger.logInfo(TAG, "parseSportRecord:" + GSON.toJson(sportRecordDomain));
        }
        return sportRecordDomain;

    }

    /**
     * Spreads each input entry over three consecutive item offsets with a 600-second interval. A
     * day whose total is zero or less is not recorded.
     */
    private void parseStep(List<StepDomain> stepRecords, String date, List<Integer> stepInfo) {
        //解析逻辑：
        //不为0的数据拆分为三份
        StepDomain stepDomain = new StepDomain();
        stepDomain.setDate(date);
        stepDomain.setDid(getDid());

        int total = 0;
        int index = 0;
        List<StepDomain.Item> items = new ArrayList<>();
        // Example: [10, 2, 0] gives items (0,3), (1,3), (2,4) and (5,2), total 12, and index ends
        // at 9. Every entry advances index by exactly 3.
        for (Integer step : stepInfo) {
            total += step;
            if (step > 0) {
                // The third share takes the remainder, so the three shares always add back up to
                // the step count: 10 gives 3, 3 and 4.
                int dot = step / 3;
                if (dot > 0) {
                    items.add(new StepDomain.Item(index, dot));
                    index++;
                    items.add(new StepDomain.Item(index, dot));
                    index++;
                    items.add(new StepDomain.Item(index, step - dot * 2));
                } else {
                    // With fewer than 3 steps the whole count goes to the third slot of the group.
                    index += 2;
                    items.add(new StepDomain.Item(index, step));
                }
                index++;
            } else {
                index += 3;
            }
        }
        stepDomain.setTotal(total);
        stepDomain.setItems(items);
        stepDomain.setInterval(60 * 10);
        stepDomain.setTimezone(TimeZone.getDefault().getID());
        //没有有效数据就不上传了
        if (total <= 0) {
            return;
        }
        Logger.logInfo(TAG, "parseStep stepDomain:" + GSON.toJson(stepDomain));
        stepRecords.add(stepDomain);
    }

    /**
     * Opens the connect window before the first attempt. Clearing every handler message first also
     * drops a pending sync timeout and any earlier connect timeout, so only one 60-second window
     * runs.
     */
    private void sendTimeoutAndConnect(CRPBleConnectionStateListener connectionStateListener) {
        Logger.logInfo(TAG, "connect send MSG_CONNECT_TIMEOUT");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 60 * 1000);//连接超时1min
        }
        connectReal(connectionStateListener);
    }

    /**
     * Stores the bind listener, reports onConnect(), then connects. On a link, server binding runs
     * through onBindServer(); its success reports success and calls afterConnected(), and its
     * failure closes the link. Each outcome nulls the listener after reporting.
     */
    @Override
    public void bind(OnDeviceBindListener onDeviceBindListener) {
        this.onDeviceBindListener = onDeviceBindListener;
        if (onDeviceBindListener != null) onDeviceBindListener.onConnect();
        sendTimeoutAndConnect(new CRPBleConnectionStateListener() {
            @Override
            public void a(int state) {
                // A drop reported by connectReal() fails the bind; connectReal() leaves the device
                // state alone while the bind listener is set.
                if (0 == state) {
                    if (CRPWatchBleDevice.this.onDeviceBindListener != null) {
                        CRPWatchBleDevice.this.onDeviceBindListener.onFailure(new Error("disconnect"));
                        CRPWatchBleDevice.this.onDeviceBindListener = null;
                    }
                } else if (2 == state) {
                    if (CRPWatchBleDevice.this.onDeviceBindListener != null) {
                        // The bind listener is nulled before afterConnected() runs, so a later
                        // disconnect is handled as an ordinary one.
                        CRPWatchBleDevice.this.onDeviceBindListener.onBindServer(null, new AsyncCallback<Void, ServerError>() {
                            @Override
                            public void onSuccess(Void data) {
                                if (CRPWatchBleDevice.this.onDeviceBindListener != null) {
                                    CRPWatchBleDevice.this.onDeviceBindListener.onSuccess();
                                    CRPWatchBleDevice.this.onDeviceBindListener = null;
                                }
                                // 同步时间&固件版本
                                CRPWatchBleDevice.this.afterConnected();
                            }

                            @Override
                            public void onFailure(ServerError error) {
                                // Server binding failed, so the fresh link is closed and the
                                // failure is passed on.
                                if (bleConnection != null) {
                                    bleConnection.close();
                                }
                                if (CRPWatchBleDevice.this.onDeviceBindListener != null) {
                                    CRPWatchBleDevice.this.onDeviceBindListener.onFailure(error);
                                    CRPWatchBleDevice.this.onDeviceBindListener = null;
                                }
                            }
                        });
                    }
                }
            }
        });
    }


    @Override
    public void cancelBind(AsyncCallback asyncCallback) {
        logout(asyncCallback);
    }

    public CRPBleConnection getBleConnection() {
        return bleConnection;
    }

    public CRPBleDevice getDevice() {
        return bleDevice;
    }

    @Override
    public DeviceCapacity getDeviceCapacity() {
        DeviceCapacity deviceCapacity = super.getDeviceCapacity();
        deviceCapacity.setBindSync(false);
        deviceCapacity.setGuide(false);
        deviceCapacity.setUsageWear(false);
        deviceCapacity.setWechatSport(false);
        deviceCapacity.setSport(false);
        deviceCapacity.setStandards(false);
        deviceCapacity.setApplicationOfSort(false);
        deviceCapacity.setRestartWatch(false);
        deviceCapacity.setRemoteCamera(false);
        deviceCapacity.setRestingHeartRate(false);
        deviceCapacity.setMyBoard(false);
        deviceCapacity.setRateAbnormal(false);
        deviceCapacity.setClickRateFrequency(false);
        deviceCapacity.setCardSort(new String[]{"SLEEP_RESULT_DATA", "HEART_RATE_RESULT_DATA", "BLOOD_OXYGEN_RESULT_DATA", "STEP_RESULT_DATA", "CALORIE_RESULT_DATA"});
        deviceCapacity.setResultData(true);
        deviceCapacity.setShowSportDuration(false);
        deviceCapacity.setShowSportCalories(false);
        return deviceCapacity;
    }

    @Override
    public boolean isConnected() {
        // Without BLE permission the device reads as disconnected, whatever its stored state. A
        // device that has never connected also reads false because bleDevice is still null.
        if (!PermissionChecker.hasBlePermission(AppRuntime.application)) {
            return false;
        }
        if (bleDevice == null) {
            return false;
        }
        return getState() == State.CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return getState() == State.CONNECTING;
    }

    /**
     * Keeps the callback and connects. On a link it reports success first and then calls
     * afterConnected(); a drop or the connect timeout reports a disconnect error.
     */
    @Override
    public void login(AsyncCallback asyncCallback) {
        Logger.logInfo(TAG, "login");
        loginCallback = asyncCallback;
        sendTimeoutAndConnect(new CRPBleConnectionStateListener() {
            @Override
            public void a(int state) {
                if (0 == state) {
                    if (loginCallback != null) {
                        loginCallback.sendFailureMessage(new Error("disconnect"));
                        loginCallback = null;
                    }
                } else if (2 == state) {
                    if (loginCallback != null) {
                        loginCallback.sendSuccessMessage(null);
                        loginCallback = null;
                    }
                    afterConnected();
                } else {
                    setDeviceState(State.CONNECTING, null);
                }
            }
        });
    }

    @Override
    public void logout(AsyncCallback asyncCallback) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (bleConnection != null) {
            bleConnection.close();
        }
        setDeviceState(State.DISCONNECTED, new Error(1000, "logout"));
        if(asyncCallback != null) {
            asyncCallback.sendSuccessMessage(null);
        }
    }

    /**
     * Builds one sleep record for the date; a value of e() of zero or less skips the day. Start
     * and end times come from the first and last detail items.
     */
    public void parseSleep(List<SleepDomain> sleepRecords, String date, CRPSleepInfo crpSleepInfo) {
        if (crpSleepInfo.e() <= 0) {
            return;
        }
        Logger.logInfo(TAG, "parseSleep crpSleepInfo:" + GSON.toJson(crpSleepInfo));
        SleepDomain sleepDomain = new SleepDomain();
        sleepDomain.setDate(date);
        sleepDomain.setDid(getDid());
        sleepDomain.setTimezone(TimeZone.getDefault().getID());

        long startTime = 0;
        long endTime = 0;
        // Midnight of the date in milliseconds; detail times are treated as minutes from that
        // midnight.
        long offsetTime = DateUtil.getStringToDate(date, "yyyy-MM-dd");
        List<SleepDomain.Item> items = new ArrayList<>();
        for (int i = 0; i < crpSleepInfo.a().size(); i++) {
            CRPSleepInfo.DetailBean sleep = crpSleepInfo.a().get(i);
            SleepDomain.Item item = new SleepDomain.Item();
            // Example: a value of 1350 (22:30) is above 1200, so start = (midnight - 86,400,000 +
            // 81,000,000) / 1000, which is 5400 seconds before midnight, on the evening before. A
            // value of 420 gives midnight plus 25,200 seconds.
            if (sleep.b() > 20 * 60) {//20点之后算前一天的时间
                item.setStart((offsetTime - 24 * 60 * 60 * 1000 + sleep.b() * 60 * 1000) / 1000);
            } else {
                item.setStart((offsetTime + sleep.b() * 60 * 1000) / 1000);
            }
            if (sleep.a() > 20 * 60) {//20点之后算前一天的时间
                item.setEnd((offsetTime - 24 * 60 * 60 * 1000 + sleep.a() * 60 * 1000) / 1000);
            } else {
                item.setEnd((offsetTime + sleep.a() * 60 * 1000) / 1000);
            }

            item.setDuration(sleep.c() * 60);
            if (i == 0) {
                startTime = item.getStart();
            }
            if (i == crpSleepInfo.a().size() - 1) {
                endTime = item.getEnd();
            }
            // Detail values 2, 1 and 0 map to statuses 0, 1 and 3; any other value leaves the
            // item's status at its default.
            if (2 == sleep.d()) {
                item.setStatus(0);
            } else if (1 == sleep.d()) {
                item.setStatus(1);
            } else if (sleep.d() == 0) {
                item.setStatus(3);
            }
            items.add(item);
        }
        sleepDomain.setStartTime(startTime);
        sleepDomain.setEndTime(endTime);
        // The total runs from the first item's start to the last item's end, so with an empty
        // detail list start, end and total are all 0.
        sleepDomain.setTotalDuration(endTime - startTime);
        sleepDomain.setDeepDuration(crpSleepInfo.c() * 60);
        sleepDomain.setLightDuration(crpSleepInfo.b() * 60);
        sleepDomain.setWakeDuration(crpSleepInfo.d() * 60);
        sleepDomain.setItems(items);
        Logger.logInfo(TAG, "parseSleep sleepDomain:" + GSON.toJson(sleepDomain));
        sleepRecords.add(sleepDomain);

    }

    /**
     * Runs one sync: builds the typed record lists, registers per-sync listeners that fill them,
     * and sends the queries. Past-day queries are sent only until hasSyncPastData is set.
     */
    @Override
    public void startSyncData(OnDeviceDataFetchListener onDeviceDataFetchListener) {
        Logger.logInfo(TAG, "startSyncData hasSyncPastData=" + hasSyncPastData);
        // The listener is replaced before the in-progress check, so a repeat call during a sync
        // returns early but makes the running sync report to the newer listener.
        this.onDeviceDataFetchListener = onDeviceDataFetchListener;
        if (mHandler != null) {
            // A queued sync timeout means a sync is already running. Otherwise the 10-second
            // timeout is armed first, so a sync that gets no replies still completes.
            if (!mHandler.hasMessages(MSG_SYNC_DATA_TIMEOUT)) {
                mHandler.sendEmptyMessageDelayed(MSG_SYNC_DATA_TIMEOUT, 10000);
            } else {
                return;
            }
        }

        dataUploadDomain = new DataUploadDomain();

        // Each record list is added to datas before its query is sent, and the listeners append to
        // these same lists, so syncDataComplete() sees whatever arrived.
        datas = new ArrayList<>();
        //睡眠
        DataUploadDomain.Data sleepData = new DataUploadDomain.Data();
        List sleepRecords = new ArrayList<SleepDomain>();
        sleepData.setType("SLEEP_RESULT_DATA");
        sleepData.setRecords(sleepRecords);
        datas.add(sleepData);
        // Without a connection the timeout is withdrawn and the failure is reported through the
        // parameter, because the field has just been nulled.
        if (bleConnection == null) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_SYNC_DATA_TIMEOUT);
            }
            this.onDeviceDataFetchListener = null;
            onDeviceDataFetchListener.onFailure(new Error("device not connect"));
            return;
        }
        bleConnection.setSleepChangeListener(new CRPSleepChangeListener() {
            @Override
            public void a(CRPSleepInfo crpSleepInfo) {
                Logger.logInfo(TAG, "onSleepChange:" + GSON.toJson(crpSleepInfo));
                // Today's sleep reports progress 0.2; past sleep with type 3 or 4 is dated one or
                // two days back and reports no progress.
                parseSleep(sleepRecords, DateUtil.getTodayOffset(0), crpSleepInfo);
                if (CRPWatchBleDevice.this.onDeviceDataFetchListener != null) {
                    CRPWatchBleDevice.this.onDeviceDataFetchListener.onProgress(0.2f);
                }
            }

            @Override
            public void b(int type, CRPSleepInfo crpSleepInfo) {
                Logger.logInfo(TAG, "onPastSleepChange:" + type + " " + GSON.toJson(crpSleepInfo));
                if (3 == type) {
                    parseSleep(sleepRecords, DateUtil.getTodayOffset(-1), crpSleepInfo);
                } else if (4 == type) {
                    parseSleep(sleepRecords, DateUtil.getTodayOffset(-2), crpSleepInfo);
                }

            }
        });
        Logger.logInfo(TAG, "\u5f00\u59cb\u62c9\u53d6\u7761\u7720");
        bleConnection.querySleep();
        if (!hasSyncPastData) {
            bleConnection.queryPastSleep((byte) 3);
            bleConnection.queryPastSleep((byte) 4);
        }
        //运动
        DataUploadDomain.Data distanceData = new DataUploadDomain.Data();
        List distanceRecords = new ArrayList<DistanceDomain>();
        distanceData.setType("DISTANCE_RESULT_DATA");
        distanceData.setRecords(distanceRecords);
        datas.add(distanceData);

        DataUploadDomain.Data calorieData = new DataUploadDomain.Data();
        List calorieRecords = new ArrayList<CalorieDomain>();
        calorieData.setType("CALORIE_RESULT_DATA");
        calorieData.setRecords(calorieRecords);
        datas.add(calorieData);
        bleConnection.setStepChangeListener(new CRPStepChangeListener() {
            @Override
            public void a(CRPStepInfo crpStepInfo) {
                Logger.logInfo(TAG, "onStepChange:" + GSON.toJson(crpStepInfo));
                // Today's step result also updates the app-wide step, calorie and distance values
                // before the records are built.
                AppRuntime.devicePropValue.setStep(crpStepInfo.c());
                AppRuntime.devicePropValue.setCalories(crpStepInfo.a() * 1000);
                AppRuntime.devicePropValue.setDistance(crpStepInfo.b());
                parseDistanceAndCalorie(distanceRecords, calorieRecords, DateUtil.getTodayOffset(0), crpStepInfo);
                if (CRPWatchBleDevice.this.onDeviceDataFetchListener != null) {
                    CRPWatchBleDevice.this.onDeviceDataFetchListener.onProgress(0.4f);
                }
            }

            @Override
            public void b(int type, CRPStepInfo crpStepInfo) {
                Logger.logInfo(TAG, "onPastStepChange:" + type + " " + GSON.toJson(crpStepInfo));
                // Past steps with type 1 or 2 are dated one or two days back.
                if (1 == type) {
                    parseDistanceAndCalorie(distanceRecords, calorieRecords, DateUtil.getTodayOffset(-1), crpStepInfo);
                } else if (2 == type) {
                    parseDistanceAndCalorie(distanceRecords, calorieRecords, DateUtil.getTodayOffset(-2), crpStepInfo);
                }

            }
        });
        Logger.logInfo(TAG, "\u5f00\u59cb\u6b65\u6570\uff0c\u8ddd\u79bb\uff0c\u5361\u8def\u91cc");
        bleConnection.syncState();
        if (!hasSyncPastData) {
            bleConnection.queryPastSteps((byte) 1);
            bleConnection.queryPastSteps((byte) 2);
        }
        //步数
        DataUploadDomain.Data stepData = new DataUploadDomain.Data();
        List stepRecords = new ArrayList<StepDomain>();
        stepData.setType("STEP_RESULT_DATA");
        stepData.setRecords(stepRecords);
        datas.add(stepData);
        bleConnection.setStepsCategoryChangeListener(new CRPStepsCategoryChangeListener() {
            @Override
            public void a(CRPStepsCategoryInfo crpStepsCategoryInfo) {
                Logger.logInfo(TAG, "onStepsCategoryChange crpStepsCategoryInfo:" + GSON.toJson(crpStepsCategoryInfo));
                // Category 0 is parsed as today and reports progress 0.6; category 2 is parsed as
                // yesterday. Other categories are ignored.
                if (0 == crpStepsCategoryInfo.a()) {
                    parseStep(stepRecords, DateUtil.getTodayOffset(0), crpStepsCategoryInfo.b());
                    if (CRPWatchBleDevice.this.onDeviceDataFetchListener != null) {
                        CRPWatchBleDevice.this.onDeviceDataFetchListener.onProgress(0.6f);
                    }
                } else if (2 == crpStepsCategoryInfo.a()) {
                    parseStep(stepRecords, DateUtil.getTodayOffset(-1), crpStepsCategoryInfo.b());
                }

            }
        });

        Logger.logInfo(TAG, "\u5f00\u59cb\u62c9\u53d6\u6b65\u6570\u7edf\u8ba1");
        bleConnection.queryStepsCategory(0);
        if (!hasSyncPastData) {
            bleConnection.queryStepsCategory(2);
        }


        //心率
        DataUploadDomain.Data heartRateData = new DataUploadDomain.Data();
        List heartRateRecords = new ArrayList<HeartRateDomain>();
        heartRateData.setType("HEART_RATE_RESULT_DATA");
        heartRateData.setRecords(heartRateRecords);
        datas.add(heartRateData);
        // Stored in the field rather than registered on the connection; replies arrive through the
        // forwarding in afterConnected(), whose d() passes them on.
        crpHeartRateChangeListener = new CRPHeartRateChangeListener() {

            @Override
            public void a(int measuring) {

            }

            @Override
            public void b(List<CRPMovementHeartRateInfo> crpMovementHeartRateInfos) {

            }

            @Override
            public void c(List<CRPHistoryHeartRateInfo> list) {

            }

            @Override
            public void d(CRPHeartRateInfo crpHeartRateInfo) {
                Logger.logInfo(TAG, "HeartRateChange on24HourMeasureResult crpHeartRateInfo:" + GSON.toJson(crpHeartRateInfo));
                // A null fetch listener means the sync has already finished or failed, so late
                // replies are dropped.
                if (CRPWatchBleDevice.this.onDeviceDataFetchListener == null) {
                    Logger.logError(TAG, "HeartRateChange on24HourMeasureResult not in sync data now and return");
                    return;
                }
                if (crpHeartRateInfo == null) {
                    Logger.logError(TAG, "HeartRateChange on24HourMeasureResult crpHeartRateInfo is null and return");
                    return;
                }
                // Today's result ends the sync once past data has been fetched; on earlier syncs
                // it first requests yesterday's data via queryYesterdayHeartRate(). Completion happens only while the
                // sync timeout is still queued, so a late result after the timeout cannot complete
                // a second time.
                if (CRPHeartRateInfo.HeartRateType.TODAY_HEART_RATE == crpHeartRateInfo.b()) {
                    parseHeartRate(heartRateRecords, DateUtil.getTodayOffset(0), crpHeartRateInfo);
                    if (!hasSyncPastData) {
                        bleConnection.queryYesterdayHeartRate();
                    } else if (mHandler != null && mHandler.hasMessages(MSG_SYNC_DATA_TIMEOUT)) {
                        syncDataComplete();
                    }
                } else if (CRPHeartRateInfo.HeartRateType.YESTERDAY_HEART_RATE == crpHeartRateInfo.b()) {
                    // Set before parsing, so every later sync skips the past-day queries.
                    hasSyncPastData = true;
                    parseHeartRate(heartRateRecords, DateUtil.getTodayOffset(-1), crpHeartRateInfo);
                    if (mHandler != null && mHandler.hasMessages(MSG_SYNC_DATA_TIMEOUT)) {
                        syncDataComplete();
                    }
                }

            }

            @Override
            public void e(int heartRate) {


            }

            @Override
            public void f(CRPHistoryDynamicRateType type, CRPHeartRateInfo crpHeartRateInfo) {

            }
        };
        Logger.logInfo(TAG, "\u5f00\u59cb\u62c9\u53d6\u5fc3\u7387");
        bleConnection.setWearingPosition(1);
        // The heart-rate reply comes last in the chain: today's result, then yesterday's on the
        // first syncs, finishes the sync through syncDataComplete().
        bleConnection.queryTodayHeartRate();
    }

    /**
     * Finishes a sync at most once. Whichever of the timeout or the last heart-rate reply gets
     * here first takes the listener, and later calls find it null.
     */
    private void syncDataComplete() {
        Logger.logInfo(TAG, "syncDataComplete");
        // Clears unpaired movements so that they are not matched against a later sync's history
        // heart-rate data.
        crpMovementHeartRateInfos.clear();
        if (mHandler != null) {
            // Removing the timeout first stops the timeout path from running this method again
            // after a reply-driven completion.
            mHandler.removeMessages(MSG_SYNC_DATA_TIMEOUT);
            synchronized (LOCK_DATA) {
                if (datas == null || datas.isEmpty()) {
                    if (onDeviceDataFetchListener != null) {
                        onDeviceDataFetchListener.onFailure(new Error("datas is null"));
                        onDeviceDataFetchListener = null;
                        crpHeartRateChangeListener = null;
                    }
                    Logger.logError(TAG, "syncDataComplete no datas and return");
                    return;
                }
                Logger.logInfo(TAG, "syncDataComplete:" + GSON.toJson(datas));
                Iterator<DataUploadDomain.Data> iterator = datas.iterator();
                while (iterator.hasNext()) {
                    DataUploadDomain.Data data = iterator.next();
                    if (data == null) {
                        continue;
                    }
                    Logger.logDebug(TAG, "syncDataComplete getType=" + data.getType());
                    // Types that received no records are removed. Example: if only step replies
                    // arrived before the timeout, only STEP_RESULT_DATA remains.
                    if (data.getRecords().isEmpty()) {
                        iterator.remove();
                    }
                }
                dataUploadDomain.setDatas(datas);
                dataUploadDomain.setTimestamp((int) (System.currentTimeMillis() / 1000));
                // Delivering and then nulling both the fetch listener and the per-sync heart-rate
                // handler ends the sync; later replies are logged and ignored.
                if (onDeviceDataFetchListener != null) {
                    onDeviceDataFetchListener.onResultSuccess(dataUploadDomain, null);
                    onDeviceDataFetchListener = null;
                    crpHeartRateChangeListener = null;
                }
            }
        } else {
            // Without a handler the sync is reported as failed, and no records are delivered.
            if (onDeviceDataFetchListener != null) {
                onDeviceDataFetchListener.onFailure(new Error("mHandler is null"));
                onDeviceDataFetchListener = null;
                crpHeartRateChangeListener = null;
            }
        }
    }

    /**
     * Sends the phone clock to the watch and matches the watch to the phone's 12/24-hour setting.
     */
    @Override
    public void syncTime(AsyncCallback asyncCallback) {
        Logger.logInfo(TAG, "syncTime");
        bleConnection.syncTime();
        String timePattern = Settings.System.getString(AppRuntime.application.getContentResolver(),
                Settings.System.TIME_12_24);
        // Only the exact setting value "12" selects 12-hour mode, sent as 0x00; a null or any
        // other value selects 24-hour mode, sent as 0x01.
        boolean is24Hour = (!"12".equals(timePattern));
        bleConnection.setTimeFormat(!is24Hour ? (byte) 0x00 : (byte) 0x01);
        if(asyncCallback != null) {
            asyncCallback.sendSuccessMessage(null);
        }
    }

    @Override
    public void unbind(AsyncCallback unbindCallback) {
        logout(new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void data) {
                setDeviceState(State.UNBIND, null);
                if (unbindCallback != null) {
                    unbindCallback.sendSuccessMessage(null);
                }

            }

            @Override
            public void onFailure(Error error) {
                if (unbindCallback != null) {
                    unbindCallback.sendFailureMessage(error);
                }

            }
        });
    }

    // 手表运动类型转换为训练类型，不支持的返回-1
    private int parseSportType(int type) {
        // Watch types 0 to 7 map to fixed training codes; any other type returns -1, which
        // parseSportRecord() treats as unsupported.
        if (type == 0) {
            return 8;
        }
        if (1 == type) {
            return 1;
        }
        if (2 == type) {
            return 4;
        }
        if (3 == type) {
            return 76;
        }
        if (4 == type) {
            return 14;
        }
        if (5 == type) {
            return 12;
        }
        if (6 == type) {
            return 10;
        }
        if (7 == type) {
            return 5;
        }
        return -1;
    }

    @Override
    public void getRepairResDeviceLostFileNames(AsyncCallback asyncCallback) {

    }

}
