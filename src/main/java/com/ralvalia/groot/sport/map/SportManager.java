/*
 * Tracks GPS points for workout sessions that the device starts, updates, pauses and stops. Each
 * accepted point is saved under a per-session folder, and the saved sessions are uploaded to a
 * server and deleted once the server confirms. Start and update calls run on a private worker
 * thread. They choose or create a SportRecord in sportRecordMap, make it currentRecord, and start
 * SportLocationService through updateService. updateLocation filters incoming fixes and sends the
 * first ones through validateStartLocation, then saveLocationPoint, where isValidPoint decides
 * what is stored. stopSport clears currentRecord and requests an upload. On that same worker,
 * loadSportRecords rebuilds unsent sessions from disk at construction, and uploadSportRecords
 * sends them one at a time.
 */
package com.ralvalia.groot.sport.map;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.model.Sport;
import com.ralvalia.groot.global.model.entity.DeviceRunState;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.asynccallback.DataUploadAsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.LocationUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.common.wrapper.BoolWrapper;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.sport.model.api.SportApi;
import com.ralvalia.groot.sport.model.entity.LocationPoint;
import com.ralvalia.groot.sport.model.entity.TraceLocation;
import com.ralvalia.groot.sport.service.NotifySportService;
import com.ralvalia.groot.sport.service.SportLocationService;
import com.ralvalia.mutimap.location.comm.ILocation;
import com.ralvalia.mutimap.map.comm.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide manager reached through getInstance. The fields currentRecord, pause, baseDistance
 * and startPoints are shared between the caller threads and the worker thread.
 */
public class SportManager {

    /**
     * Created lazily by getInstance. The creation itself runs inside instanceLock so that only one
     * instance is built.
     */
    public static SportManager instance;
    public static final Object instanceLock = new Object();
    /**
     * Simple class name, used as the tag for every log line written here.
     */
    public final String tag = getClass().getSimpleName();

    //缓存存放目录
    public String sportDir;

    //数据工作线程
    public Handler workerHandler;

    //设备服务
    public DeviceService deviceService;

    //标识位
    public boolean running;
    /**
     * Set from outside through setGpsStatus, and only read for logging in isAccuracyAcceptable.
     */
    public boolean gpsStatus;
    /**
     * Written by updateSport through updateService on every state change. It is true only while
     * the last state sent was a pause. It is copied onto each TraceLocation built in
     * updateLocation, and paused points add no distance.
     */
    public boolean pause;

    /**
     * The session that receives new fixes. startSport and updateSport set it on the worker, and
     * stopSport sets it back to null. While it is null, updateLocation drops every fix, and
     * isValidPoint skips its jump filter.
     */
    public SportRecord currentRecord;
    /**
     * Keyed by the session id written in decimal, for example "42". It holds live sessions and
     * sessions reloaded from disk until uploadSportRecords removes them after a confirmed upload.
     */
    public Map<String, SportRecord> sportRecordMap = new ConcurrentHashMap<>();
    //上次更新时的运动距离
    public float baseDistance;


    //开始运动过程中的点，用于判断起点是否有效
    public List<LocationPoint> startPoints = new ArrayList<>();

    /**
     * Message codes for workerHandler. Each handler case first removes any queued copies of its
     * own code, so several requests made before it runs end in a single run.
     */
    private static final int MSG_LOAD_SPORTS = 1;
    private static final int MSG_UPLOAD = 2;
    private static final int MSG_STOP_LOCATION_SERVICE = 3;

    /**
     * Double-checked creation: the first null test avoids taking the lock once the instance
     * exists, and the second test stops two threads that both saw null from each building one.
     */
    public static SportManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SportManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets up the session folder root and the worker thread. It also registers for device
     * connection events and queues loading of saved sessions. The load is the first message sent
     * to the new worker, so it runs before any work that start or update posts later.
     */
    public SportManager() {
        //缓存附加目录
        sportDir = AppRuntime.application.getFilesDir().getPath() + File.separator + "sport";
        // Each session is stored as sportDir/<sessionId>/record plus
        // sportDir/<sessionId>/loc_point/<point time>. loadSportRecords and saveLocationPoint both
        // rely on this layout.
        FileUtil.createDirIfNotExists(sportDir);
        MessageHandlerThread thread = new MessageHandlerThread("SportManager-worker");
        thread.start();
        // Every message and Runnable sent to this handler runs on the one MessageHandlerThread in
        // the order it was posted. A point saved by saveLocationPoint is therefore stored before
        // anything posted after it.
        workerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_LOAD_SPORTS:
                        // Drops copies of this message that are still queued. A burst of requests
                        // then costs one run.
                        removeMessages(MSG_LOAD_SPORTS);
                        loadSportRecords();
                        break;
                    case MSG_UPLOAD:
                        removeMessages(MSG_UPLOAD);
                        uploadSportRecords();
                        break;
                    case MSG_STOP_LOCATION_SERVICE:
                        removeMessages(MSG_STOP_LOCATION_SERVICE);
                        stopLocationService();
                        break;
                }
            }
        };

        // May be null. In that case no connection listener is registered, and updateSport treats
        // the device as not being a watch.
        deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            deviceService.addGlobalStatusListener(new OnGlobalStatusListener() {
                @Override
                public void onConnected() {
                    // When records are waiting to be sent, a reconnect asks for the device run
                    // state. It requests an upload only when the main state is idle. A failed
                    // query is ignored, and the records wait for the next trigger.
                    if (!sportRecordMap.isEmpty()) {
                        Logger.logInfo(tag, "SportManager OnGlobalStatusListener.onConnected sportRecordMap size:" + sportRecordMap.size());
                        deviceService.getDeviceRunState(new AsyncCallback<DeviceRunState, Error>() {
                            @Override
                            public void onSuccess(DeviceRunState state) {
                                if (state.getMainState() == DeviceRunState.STATE_IDLE) {
                                    requestUpload();
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                            }
                        });
                    }
                }

                @Override
                public void onDisconnected() {
                    // Losing the device stops location tracking at once, without waiting for the
                    // two-minute timer.
                    stopLocationService();
                }
            });
        }

        // Queues the disk reload described above. sportRecordMap stays empty until the worker has
        // run it.
        workerHandler.sendEmptyMessage(MSG_LOAD_SPORTS);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setGpsStatus(boolean gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    /**
     * baseDistance and startPoints are reset on the calling thread before the record work is
     * queued. A new session therefore starts with a fresh start-point check and a zero base for
     * watch distances.
     */
    public void startSport(final Sport.Start start, AsyncCallback<Void, Error> asyncCallback) {
        Logger.logInfo(tag, "sport.start sessionId:" + start);
        baseDistance = 0f;
        startPoints.clear();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sportRecordMap.containsKey(Integer.toString(start.sessionId))) {
                    Logger.logInfo(tag, "start sportRecord not found so create, runSessionId:" + start);
                    SportRecord runRecord = new SportRecord(start.sessionId);
                    // For type 3, maxInvalidCount becomes 0. In isValidPoint, 0 < 0 is false, so
                    // every jump over 20 m is kept at once and the counter is reset.
                    if (start.type == 3){
                        runRecord.setMaxInvalidCount(0);
                    }
                    sportRecordMap.put(Integer.toString(start.sessionId), runRecord);
                    currentRecord = runRecord;
                } else if (currentRecord == null || currentRecord.getSessionId() != start.sessionId) {
                    currentRecord = sportRecordMap.get(Integer.toString(start.sessionId));
                }

                // Sends the start state to the location service. This also sets pause to false,
                // because the state is not SPORT_PAUSE.
                updateService(Sport.SPORT_START, start);
                // The notification that opens the live map while the sport runs.
                ((NotifySportService) ARouter.getInstance().build("/sport/service/float_map").navigation()).show(Integer.toString(start.sessionId));
                if (asyncCallback != null) {
                    asyncCallback.sendSuccessMessage(null);
                }
                // Runs after the callback. A start that is never followed by an update still stops
                // tracking once the timer ends.
                scheduleLocationServiceStop();
            }
        });
    }


    /**
     * Asks the device service to upload device data and only logs the outcome. Nothing happens
     * when no device service is available.
     */
    public final void startDataSync() {
        Logger.logInfo(tag, "startSyncData");
        DeviceService service = ModuleManager.getInstance().getDeviceService();
        if (service != null) {
            service.uploadDeviceData(new DataUploadAsyncCallback<Integer, Error>() {
                @Override
                public void onSuccess(Integer result) {
                    Logger.logInfo(tag, "startSyncData onSuccess total:" + result);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(tag, "startSyncData onFailure :" + error);
                }

                @Override
                public void onUploadFailure(Error error) {
                    Logger.logError(tag, "startSyncData onUploadFailure:" + error);
                }

                @Override
                public void onUploadSuccess() {
                    Logger.logInfo(tag, "startSyncData onUploadSuccess");
                }
            });
        }
    }

    public final void scheduleLocationServiceStop() {
        if (workerHandler != null) {
            // Removing the pending stop first leaves at most one stop message queued.
            workerHandler.removeMessages(MSG_STOP_LOCATION_SERVICE);
            // Arms a two-minute (120000 ms) timer that stops the location service. Every start and
            // update re-arms it, so tracking stops two minutes after the last call.
            workerHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION_SERVICE, 120000);
        }
    }

    /**
     * Queues an upload on the worker. Requests made while an upload is already queued become a
     * single upload.
     */
    public void requestUpload() {
        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(MSG_UPLOAD);
        }
    }

    /**
     * Runs on the calling thread, not the worker. It acts only when the stop matches
     * currentRecord's session. Otherwise nothing happens and the callback is never called.
     */
    public void stopSport(final Sport.Stop stop, AsyncCallback<Void, Error> callback) {
        Logger.logInfo(tag, "sport.stop");
        if (currentRecord != null) {
            if (currentRecord.getSessionId() == stop.sessionId) {
                updateService(Sport.SPORT_STOP, stop);
                // From here on, updateLocation drops fixes. Points already posted to the worker
                // are still saved into their record.
                currentRecord = null;
                ((NotifySportService) ARouter.getInstance().build("/sport/service/float_map").navigation()).dismiss(Integer.toString(stop.sessionId));
                // The service is stopped one second later (1000 ms) on the UI handler, after
                // updateService has just sent it the stop state.
                GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopLocationService();
                    }
                }, 1000);
                // Device data is synced and the saved points are queued for upload. The records
                // stay on disk until the server accepts them.
                startDataSync();
                requestUpload();
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }
        }
    }

    /**
     * 停止位置服务
     */
    public final void stopLocationService() {
        // Can be reached from the worker's timer message, the disconnect listener, or the delayed
        // runnable in stopSport. It stops the service without checking whether it is running.
        Intent intent = new Intent(AppRuntime.application, SportLocationService.class);
        AppRuntime.application.stopService(intent);
    }

    /**
     * Keeps the current session and the location service alive while the device reports progress,
     * and returns the distance the device expects. Unlike startSport, it resets neither
     * startPoints nor baseDistance.
     */
    public void updateSport(final Sport.Update update, AsyncCallback<Bundle, Error> callback) {
        Logger.logInfo(tag, "sport.update sessionId:" + update);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                //取消定时关闭定位
                workerHandler.removeMessages(MSG_STOP_LOCATION_SERVICE);
                // An update for an unknown session makes a new record with the default jump limit
                // of 3. This covers updates that arrive with no matching start.
                SportRecord sportRecord = sportRecordMap.get(Integer.toString(update.sessionId));
                if (sportRecord == null) {
                    SportRecord runRecord = new SportRecord(update.sessionId);
                    currentRecord = runRecord;
                    sportRecordMap.put(Integer.toString(update.sessionId), runRecord);
                    Logger.logInfo(tag, "update RunRecord not found so create, sessionId:" + update);
                } else if (currentRecord == null || currentRecord.getSessionId() != update.sessionId) {
                    currentRecord = sportRecord;
                }

                //启动服务
                updateService(Sport.SPORT_UPDATE, update);

                if (currentRecord != null) {
                    Bundle bundle = new Bundle();
                    // The callback receives a Bundle with the keys "sessionId", "distance" and
                    // "gpsStatus".
                    bundle.putInt("sessionId", update.sessionId);
                    // While the device is a watch, the value sent back is the distance added since
                    // the last update. Otherwise it is the record's total. For example, a total of
                    // 120 m with a base of 100 m reports 20 m, and the base becomes 120 m.
                    float valueDistance = currentRecord.getDistance();
                    if (deviceService != null && deviceService.isWatch()) {
                        valueDistance = valueDistance - baseDistance;
                    }
                    // The base is moved forward on every update, watch or not. startSport resets
                    // it to zero for each new session.
                    baseDistance = currentRecord.getDistance();
                    bundle.putFloat("distance", valueDistance);
                    // Reports whether GPS is switched on in the system settings. It does not use
                    // the gpsStatus field.
                    bundle.putBoolean("gpsStatus", LocationUtil.isGpsEnable(AppRuntime.application));
                    Logger.logInfo(tag, "update bundle:" + bundle.toString());
                    if (callback != null) {
                        callback.sendSuccessMessage(bundle);
                    }
                }
                //更新定时器设置两分钟后关闭定位服务
                scheduleLocationServiceStop();
            }
        });
    }

    /**
     * Can run on any thread that delivers fixes, and does nothing while there is no current
     * session. A fix that passes becomes a TraceLocation holding the fix's own time and a
     * LocationPoint holding the current wall-clock time. The wall-clock time later names the
     * point's file and orders the points on reload.
     */
    public void updateLocation(ILocation location) {
        if (location != null) {
            Logger.logInfo(tag, "updateLocation pause=" + pause + "  location=" + GSON.toJson(location));
            if (currentRecord != null) {
                // Accuracy is only enforced once the record has points. For example, a 40 m fix is
                // dropped mid-session but is still taken as a start candidate while the record is
                // empty.
                if (isAccuracyAcceptable(location) || currentRecord.getLocationPoints().isEmpty()) {
                    TraceLocation traceLocation = new TraceLocation();
                    traceLocation.setLatitude(location.getLatLng().getLatitude());
                    traceLocation.setLongitude(location.getLatLng().getLongitude());
                    traceLocation.setSpeed(location.getSpeed());
                    traceLocation.setBearing(location.getBearing());
                    traceLocation.setTime(location.getTime());
                    traceLocation.setPause(pause);

                    LocationPoint locationPoint = new LocationPoint();
                    locationPoint.setTime(System.currentTimeMillis());
                    locationPoint.setTraceLocation(traceLocation);
                    locationPoint.setAccuracy(location.getAccuracy());

                    if (currentRecord.getLocationPoints().isEmpty()) {
                        // The result is only logged. A rejected start candidate stays in
                        // startPoints, or clears all of them if the set was unstable.
                        if (!validateStartLocation(locationPoint)) {
                            Logger.logError(tag, "isValidStartLocation start point invalid");
                        }
                    } else {
                        saveLocationPoint(currentRecord, locationPoint);
                    }

                }
            }
        }
    }

    /**
     * Every sport state change goes through here. The pause flag is updated before the permission
     * check, so pause tracking changes even when the service cannot start.
     */
    public final void updateService(int state, Sport sport) {
        Logger.logInfo(tag, "updateService sport=" + sport);
        pause = Sport.SPORT_PAUSE == state;
        String[] permissions = PermissionChecker.getLocationPermissions(false);
        // Without location permission the service is not started and no error reaches the caller.
        // The callbacks in start, update, pause and resume still report success.
        if (!PermissionChecker.checkPermissions(AppRuntime.application, permissions)) {
            Logger.logError(tag, "updateService has no location permission");
            return;
        }

        Intent intent = new Intent(AppRuntime.application, SportLocationService.class);
        intent.putExtra("sport_state", state);
        intent.putExtra("sport_type", sport.getType());
        // From Android 8 (API 26) on, a background start has to use startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppRuntime.application.startForegroundService(intent);
        } else {
            AppRuntime.application.startService(intent);
        }
    }

    /**
     * Runs on the worker. It sends each session that has points, one at a time, and waits for each
     * server reply before moving on. It stops at the first failed or refused session. Sessions
     * confirmed before that point are deleted from memory and disk.
     */
    public final void uploadSportRecords() {
        if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
            Logger.logInfo(tag, "uploadSportLocationPointToServer network not available");
            return;
        }

        if (sportRecordMap == null || sportRecordMap.isEmpty()) {
            Logger.logInfo(tag, "uploadSportLocationPointToServer sportRecord is empty and return");
            return;
        }

        List<Integer> uploadedIds = new ArrayList<>();
        // The records are copied into a list before any network call. Records added during the
        // pass wait for the next one.
        List<SportRecord> snapshot = new ArrayList<>();
        for (String key : sportRecordMap.keySet()) {
            snapshot.add(sportRecordMap.get(key));
        }

        for (final SportRecord runRecord : snapshot) {
            // A session with no points is neither sent nor removed. It stays in the map.
            if (runRecord.getLocationPoints().isEmpty()) {
                Logger.logInfo(tag, "uploadToServerWorked RunLocPointList is empty runSessionId:" + runRecord.getSessionId());
                continue;
            }
            // A handshake between the callback thread and this worker: the callback sets succeeded
            // and done, then wakes the waiting loop below.
            final Object lock = new Object();
            final BoolWrapper succeeded = new BoolWrapper();
            final BoolWrapper done = new BoolWrapper();
            try {
                JSONObject jObj = new JSONObject();
                // The request body is a one-element array: [{"session_id": n, "points": [{"lat",
                // "lon", "speed", "bear", "time", "pause"}, ...]}], with the points in stored
                // order.
                jObj.put("session_id", runRecord.getSessionId());
                JSONArray jArr = new JSONArray();
                for (int i = 0; i < runRecord.getLocationPoints().size(); i++) {
                    LocationPoint locationPoint = runRecord.getLocationPoints().get(i);
                    JSONObject eachObj = new JSONObject();
                    eachObj.put("lat", locationPoint.getTraceLocation().getLatitude());
                    eachObj.put("lon", locationPoint.getTraceLocation().getLongitude());
                    eachObj.put("speed", locationPoint.getTraceLocation().getSpeed());
                    eachObj.put("bear", locationPoint.getTraceLocation().getBearing());
                    // The stored fix time is divided by 1000 before sending. For example, a stored
                    // 5000 is sent as 5.
                    eachObj.put("time", locationPoint.getTraceLocation().getTime() / 1000);
                    eachObj.put("pause", locationPoint.getTraceLocation().isPause());
                    jArr.put(eachObj);
                }
                jObj.put("points", jArr);
                final JSONArray uploadArr = new JSONArray();
                uploadArr.put(jObj);

                // The API call is posted to the global worker handler so that this thread can
                // block on the lock until a reply arrives.
                GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SportApi.uploadRunData(uploadArr.toString(), new AsyncCallback<RestResult<Boolean>, Error>() {
                            @Override
                            public void onFailure(Error error) {
                                Logger.logInfo(tag, "SportManager DataUploadApi.startUploadRun onFailure sessionId:" + runRecord.getSessionId() + " error:" + error);
                                succeeded.value = false;
                                synchronized (lock) {
                                    done.value = true;
                                    lock.notify();
                                }
                            }

                            @Override
                            public void onSuccess(RestResult<Boolean> restResult) {
                                Logger.logInfo(tag, "SportManager DataUploadApi.startUploadRun onSuccess sessionId:" + runRecord.getSessionId());
                                // Counts as accepted only when the result is Boolean true. A null
                                // or false result counts the same as a failure.
                                succeeded.value = Boolean.TRUE.equals(restResult.getResult());
                                synchronized (lock) {
                                    done.value = true;
                                    lock.notify();
                                }
                            }
                        });
                    }
                });

                // done is set inside the same lock and is tested before each wait. A reply that
                // arrives before this thread starts waiting is therefore not missed, and a wake-up
                // that is not caused by the reply goes back to waiting.
                synchronized (lock) {
                    try {
                        while (!done.value) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
                // Success needs the server result to be true. A failure, or a false or missing
                // result, ends the pass. Records sent before it are still cleared below, and the
                // rest stay for the next request.
                if (succeeded.value) {
                    uploadedIds.add(runRecord.getSessionId());
                } else {
                    break;
                }
            } catch (Exception e) {
                Logger.logError(tag, "uploadSportLocationPointToServer Exception:" + ExceptionUtils.getStackMessage(e));
            }
        }

        //清除已上传的后台运动数据
        for (Integer sessionId : uploadedIds) {
            // The folder is deleted only if the session is still in the map. The map entry is
            // removed either way.
            if (sportRecordMap.get(Integer.toString(sessionId)) != null) {
                FileUtil.deleteDirectory(sportDir + File.separator + sessionId);
            }
            sportRecordMap.remove(Integer.toString(sessionId));
        }
    }

    /**
     * 解析运动记录
     */
    public SportRecord parseSportRecord(int sessionId, String recordStr) {
        // Empty or null text gives null, and loadSportRecords then deletes the whole session
        // folder.
        if (TextUtils.isEmpty(recordStr)) {
            return null;
        }

        SportRecord runRecord = new SportRecord(sessionId);
        try {
            JSONObject jObj = new JSONObject(recordStr);
            // Text that is not JSON, or that lacks last_update_time, throws inside the try and
            // gives null. The points and the distance are added later by loadSportRecords.
            runRecord.setLastUpdateTime(jObj.getLong("last_update_time"));
            return runRecord;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 速度换算为km/h
     */
    public final float getSpeedKmh(LocationPoint locPoint) {
        // Converts metres per second to km/h by multiplying by 3.6, kept to two decimals. For
        // example, 2.5 gives 9.0.
        return DigitFormater.formatDigit(locPoint.getTraceLocation().getSpeed() * 3.6f, 2);
    }

    /**
     * Runs once on the worker after construction. Each subfolder of sportDir is treated as one
     * session. A folder that lacks a record file, lacks a loc_point folder, has no point files, or
     * has a record that cannot be parsed is deleted whole. Unreadable point files are deleted one
     * by one.
     */
    public final void loadSportRecords() {
        Logger.logInfo(tag, "initSportRecordWorked");
        File sportDirFile = new File(sportDir);
        File[] sessionDirs = sportDirFile.listFiles();
        if (sessionDirs == null || sessionDirs.length <= 0) {
            Logger.logInfo(tag, "initSportRecordWorked no sessionDirs and return");
            return;
        }
        for (File sessionDir : sessionDirs) {
            Logger.logInfo(tag, "initSportRecordWorked sessionDir:" + sessionDir.getPath());
            // The folder name is the session id. It becomes the map key as it stands, and the
            // record id is parsed from it with Integer.parseInt.
            String sessionId = sessionDir.getName();
            File recordFile = new File(sessionDir.getPath() + File.separator + "record");
            if (!recordFile.exists()) {
                Logger.logInfo(tag, "initSportRecordWorked recordFile not exist:" + recordFile.getPath());
                FileUtil.deleteDirectory(sessionDir.getPath());
                continue;
            }

            File locPointDir = new File(sessionDir.getPath() + File.separator + "loc_point");
            if (!locPointDir.exists()) {
                Logger.logInfo(tag, "initSportRecordWorked locPointDir not exist:" + locPointDir.getPath());
                FileUtil.deleteDirectory(sessionDir.getPath());
                continue;
            }
            File[] locPointFiles = locPointDir.listFiles();
            if (locPointFiles == null || locPointFiles.length <= 0) {
                Logger.logInfo(tag, "initSportRecordWorked locPointFiles is empty");
                FileUtil.deleteDirectory(sessionDir.getPath());
                continue;
            }

            SportRecord sportRecord = null;
            // A null read counts the same as a bad record, and the session folder is deleted.
            byte[] recordData = FileUtil.readBytes(recordFile.getPath());
            if (recordData != null) {
                String recordStr = new String(recordData);
                sportRecord = parseSportRecord(Integer.parseInt(sessionId), recordStr);
            }
            if (sportRecord == null) {
                Logger.logInfo(tag, "initSportRecordWorked sportRecord is null");
                FileUtil.deleteDirectory(sessionDir.getPath());
                continue;
            }

            for (File locPointFile : locPointFiles) {
                byte[] data = FileUtil.readBytes(locPointFile.getPath());
                LocationPoint locationPoint = null;
                if (data != null) {
                    locationPoint = LocationPoint.buildFromFile(new String(data));
                }
                if (locationPoint == null) {
                    FileUtil.deleteFile(locPointFile.getPath());
                    continue;
                }
                sportRecord.addLocationPoint(locationPoint);
            }

            // File listings come in no fixed order, so the points are sorted by their capture time
            // before distances are added up.
            Collections.sort(sportRecord.getLocationPoints(), new Comparator<LocationPoint>() {
                @Override
                public int compare(LocationPoint lhs, LocationPoint rhs) {
                    return (int) (lhs.getTime() - rhs.getTime());
                }
            });
            // The distance is rebuilt as the sum of the gaps between neighbouring points. For
            // example, three points 10 m apart give 20 m. As when saving, a gap that ends at a
            // paused point is not counted.
            float valueDistance = 0;
            for (int i = 0; i < sportRecord.getLocationPoints().size(); i++) {
                if (i == 0) {
                    valueDistance = 0;
                } else {
                    LatLng from = new LatLng(sportRecord.getLocationPoints().get(i - 1).getTraceLocation().getLatitude(), sportRecord.getLocationPoints().get(i - 1).getTraceLocation().getLongitude());
                    LatLng to = new LatLng(sportRecord.getLocationPoints().get(i).getTraceLocation().getLatitude(), sportRecord.getLocationPoints().get(i).getTraceLocation().getLongitude());
                    // The gap ending at a point is skipped when that point is paused, as
                    // saveLocationPoint does.
                    if (!sportRecord.getLocationPoints().get(i).getTraceLocation().isPause()) {
                        valueDistance += from.distanceTo(to);
                    }
                }
            }
            sportRecord.setDistance(valueDistance);

            Logger.logInfo(tag, GSON.toJson(sportRecord));
            // Reloaded records start with invalidCount 0 and the default maxInvalidCount of 3,
            // whatever type the session had.
            sportRecordMap.put(sessionId, sportRecord);
        }
    }

    /**
     * 判断定位信息是否可用
     */
    public final boolean isAccuracyAcceptable(ILocation aMapLocation) {
        // A null fix is treated as unacceptable.
        if (aMapLocation == null) {
            Logger.logInfo(tag, "isInvalidLocation aMapLocation is null(valid=)");
            return false;
        }

        // 精度判断
        float accuracy = aMapLocation.getAccuracy();
        Logger.logInfo(tag, "isInvalidLocation  gpsStats:" + gpsStatus + " accuracy:" + accuracy);
        // The limit is inclusive: a fix with accuracy 25 passes and one with 25.1 is dropped.
        if (accuracy > 25) {
            Logger.logError(tag, "isInvalidLocation accuracy=" + accuracy + " > 25 and return");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否有效定位点
     */
    public final boolean isValidPoint(LocationPoint locationPoint, LocationPoint lastPoint, float distance) {
        // A point with nothing before it, or a missing point, is rejected. saveLocationPoint only
        // calls this when the record already has a last point.
        if (lastPoint == null) {
            return false;
        }

        if (locationPoint == null) {
            return false;
        }

        // Uses the speed reported with the new fix, not a speed worked out from the distance. For
        // example, 0.1 m/s is 0.36 km/h, which is 0.5 or less, so the point is rejected.
        float locSpeed = getSpeedKmh(locationPoint);
        if (locSpeed <= 0.5f) {
            Logger.logError(tag, "isValidPoint locSpeed=" + locSpeed + " and return");
            return false;
        }

        // A move of 0.5 m or less is dropped as jitter. This rejection, like the speed one, leaves
        // the jump counter unchanged.
        if (distance <= 0.5) {
            Logger.logError(tag, "isValidPoint distance=" + distance + " and return");
            return false;
        }

        // Jumps over 20 m are rejected while the counter is below maxInvalidCount. The next jump
        // is then accepted and the counter resets. With the default of 3, three jumps are dropped
        // and the fourth is kept. Accepted short moves do not reset the counter. Points still
        // queued when a stop has cleared the current record are not counted.
        if (distance > 20 && currentRecord != null) {
            if (currentRecord.getInvalidCount() < currentRecord.getMaxInvalidCount()) {
                currentRecord.setInvalidCount(currentRecord.getInvalidCount() + 1);
                Logger.logInfo(tag, "isValidPoint invalid location count=" + currentRecord.getInvalidCount());
                return false;
            } else {
                currentRecord.setInvalidCount(0);
            }
        }

        return true;
    }

    /**
     * 起点稳定判断
     */
    public final boolean validateStartLocation(LocationPoint locationPoint) {
        Logger.logInfo(tag, "isValidStartLocation");
        // Collects no more than three candidates. Later calls while three are held only re-run the
        // check.
        if (startPoints.size() < 3) {
            startPoints.add(locationPoint);
        }
        if (startPoints.size() < 3) {
            return false;
        }

        //判断是否满足起点稳定需求(连续50米内为稳定起点)
        boolean flag = false;
        // Only neighbouring candidates are compared (first to second, second to third). For
        // example, gaps of 10 m and 60 m fail the check, all three are dropped, and collection
        // starts again.
        for (int i = 0; i < startPoints.size() - 1; i++) {
            LatLng from = new LatLng(startPoints.get(i).getTraceLocation().getLatitude(), startPoints.get(i).getTraceLocation().getLongitude());
            LatLng to = new LatLng(startPoints.get(i + 1).getTraceLocation().getLatitude(), startPoints.get(i + 1).getTraceLocation().getLongitude());
            if (from.distanceTo(to) > 50) {
                flag = true;
                break;
            }
        }

        if (flag) {
            startPoints.clear();
            return false;
        } else {
            // Saves the three points in order. The first goes in unchecked because the record is
            // empty, and the next two are checked against it through isValidPoint. They are then
            // cleared, so fixes arriving before the worker stores them start a new collection.
            for (int i = 0; i < startPoints.size(); i++) {
                saveLocationPoint(currentRecord, startPoints.get(i));
            }
            startPoints.clear();
            return true;
        }
    }

    public void pauseSport(Sport.Pause pause, AsyncCallback<Void, Error> callback) {
        Logger.logInfo(tag, "sport.pause sessionId:" + pause);
        // Runs on the calling thread and acts only on the current session. From this point on, new
        // fixes carry pause=true and add no distance.
        if (currentRecord != null && currentRecord.getSessionId() == pause.sessionId) {
            updateService(Sport.SPORT_PAUSE, pause);
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        }
    }

    public void resumeSport(Sport.Resume resume, AsyncCallback<Void, Error> callback) {
        Logger.logInfo(tag, "sport.resume sessionId:" + resume);
        // Sending the resume state sets pause back to false, so new fixes count toward distance
        // again.
        if (currentRecord != null && currentRecord.getSessionId() == resume.sessionId) {
            updateService(Sport.SPORT_RESUME, resume);
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
        }
    }

    /**
     * 保存运动位置信息
     */
    public final void saveLocationPoint(final SportRecord sportRecord, final LocationPoint locationPoint) {
        // Works on the record passed in, not on currentRecord. Points queued just before a stop
        // are still stored into their own session.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (locationPoint == null) {
                    return;
                }
                Logger.logInfo(tag, "saveRunLocPointWorked"
                        + " lat:" + locationPoint.getTraceLocation().getLatitude()
                        + " lon:" + locationPoint.getTraceLocation().getLongitude()
                        + " speed:" + locationPoint.getTraceLocation().getSpeed()
                        + " bear:" + locationPoint.getTraceLocation().getBearing()
                        + " time:" + locationPoint.getTraceLocation().getTime()
                        + " pause:" + locationPoint.getTraceLocation().isPause());

                // The first point of a record is stored without checks and adds zero distance.
                float distance = 0;
                if (!sportRecord.getLocationPoints().isEmpty()) {
                    LocationPoint lastPoint = sportRecord.getLastPoint();
                    LatLng from = new LatLng(lastPoint.getTraceLocation().getLatitude(), lastPoint.getTraceLocation().getLongitude());
                    LatLng to = new LatLng(locationPoint.getTraceLocation().getLatitude(), locationPoint.getTraceLocation().getLongitude());
                    distance = from.distanceTo(to);
                    Logger.logInfo(tag, "saveRunLocPointWorked distance:" + distance);
                    // The jump counter is read from currentRecord, not from sportRecord. It is
                    // skipped while no session is current.
                    if (!isValidPoint(locationPoint, lastPoint, distance)) {
                        Logger.logError(tag, "saveRunLocPointWorked invalid"
                                + " SessionId:" + sportRecord.getSessionId()
                                + " lat:" + locationPoint.getTraceLocation().getLatitude()
                                + " lon:" + locationPoint.getTraceLocation().getLongitude()
                                + " speed:" + locationPoint.getTraceLocation().getSpeed()
                                + " bear:" + locationPoint.getTraceLocation().getBearing()
                                + " time:" + locationPoint.getTraceLocation().getTime()
                                + " move-distance:" + distance);
                        return;
                    }
                }

                //暂停过程中不计算游程
                if (locationPoint.getTraceLocation().isPause()) {
                    // A paused point is still checked, stored and saved. Only its distance is
                    // zeroed.
                    Logger.logInfo(tag, "saveRunLocPointWorked sport is pause and distance=(" + distance + "-->0)");
                    distance = 0;
                }

                // The point and its distance are added in memory before the file write. A failed
                // write is only logged, and the point stays in the record.
                sportRecord.addLocationPoint(locationPoint);
                sportRecord.setDistance(sportRecord.getDistance() + distance);
                //保存轨迹点
                String locPointDir = sportDir + File.separator + sportRecord.getSessionId() + File.separator + "loc_point";
                FileUtil.createDirIfNotExists(locPointDir);
                // Files are named by the point's wall-clock time. A second point taken in the same
                // millisecond replaces the first on disk, which is why any older file is deleted
                // first.
                String pointPath = locPointDir + File.separator + locationPoint.getTime();
                FileUtil.deleteFile(pointPath);
                boolean pointSaveResult = false;
                try {
                    byte[] data = locationPoint.toFileJsonStr().getBytes();
                    pointSaveResult = FileUtil.writeBytes(pointPath, data);
                    // The record file that loadSportRecords needs to keep the session's folder.
                    JSONObject recordObj = new JSONObject();
                    // Rewritten after every point. On reload the record file must exist and
                    // contain this key, or the session is dropped.
                    recordObj.put("last_update_time", locationPoint.getTime());
                    FileUtil.writeBytes(sportDir + File.separator + sportRecord.getSessionId() + File.separator + "record", recordObj.toString().getBytes());
                } catch (Exception e) {
                    Logger.logError(tag, "saveRunLocPointWorked save locationPoint Exception:" + ExceptionUtils.getStackMessage(e));
                }
                Logger.logInfo(tag, "saveRunLocPointWorked save locationPoint result=" + pointSaveResult);
            }
        });
    }


    /**
     * In-memory state of one session: its points in stored order, the total distance in metres,
     * and the counter for the jump filter in isValidPoint.
     */
    public class SportRecord {

        public int sessionId;

        public float distance = 0;//单位米

        public List<LocationPoint> locationPoints;

        /**
         * Counts jumps over 20 m dropped since the last time a jump was kept. It resets to 0 only
         * when a jump is accepted.
         */
        public int invalidCount;//超过最大过滤点数后直接计入轨迹

        /**
         * A value of 0 turns the jump filter off. startSport uses 0 for sessions of type 3.
         */
        public int maxInvalidCount = 3;//最大过滤点数

        public SportRecord(int sessionId) {
            this.sessionId = sessionId;
            this.locationPoints = new ArrayList<>();
        }

        public void addLocationPoint(LocationPoint point) {
            this.locationPoints.add(point);
        }

        public float getDistance() {
            return distance;
        }

        public int getInvalidCount() {
            return invalidCount;
        }

        /**
         * Returns null when the record has no points. saveLocationPoint only calls it after
         * checking that the list is not empty.
         */
        public LocationPoint getLastPoint() {
            if (!locationPoints.isEmpty()) {
                return locationPoints.get(locationPoints.size() - 1);
            }
            return null;
        }

        /**
         * Returns the live list, never a copy, so callers such as the sort in loadSportRecords
         * change the record itself. The constructor always sets it, so the empty-list fallback is
         * not reached.
         */
        public List<LocationPoint> getLocationPoints() {
            return locationPoints == null ? new ArrayList<LocationPoint>() : locationPoints;
        }

        public int getMaxInvalidCount() {
            return maxInvalidCount;
        }

        public int getSessionId() {
            return sessionId;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public void setInvalidCount(int invalidCount) {
            this.invalidCount = invalidCount;
        }

        public void setLastUpdateTime(long lastUpdateTime) {
        }

        public void setMaxInvalidCount(int maxInvalidCount) {
            this.maxInvalidCount = maxInvalidCount;
        }

    }
}
