/*
 * Gathers the data-upload packages a watch pushes, turns them into DeviceDataSet records and hands
 * them to registered listeners. receiveData runs on the caller's thread: it stores and counts each
 * package and arms timeouts on a private worker handler. sendRemoteUploadCheck queues the
 * conversion on that worker, and dataFetchListener reposts each event to the UI thread and fans it
 * out to dataFetchListeners. The receiver answers through finalizeCallback, which resets the
 * count, drops the stored packages and asks the device to finalize the groups that are complete.
 * The busy flag (tryBegin, setBusy) and connectListener bracket one transfer, releasing it on
 * success, failure or disconnect.
 */
package app.bind;

import android.os.Looper;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.ble.common.device.DeviceConnectListener;
import com.ralvalia.ble.common.device.IResultCallback;
import com.ralvalia.ble.common.thread.MessageHandlerThread;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BaseHandler;
import com.ralvalia.ble.connector.handler.BleHandler;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.OnDeviceDataFetchListener;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.adapter.model.entity.BodyStatus;
import com.ralvalia.watch.adapter.model.entity.DataGroupItem;
import com.ralvalia.watch.adapter.model.entity.DeviceDataSet;
import com.ralvalia.watch.protocol.pb.PbApi;
import com.ralvalia.watch.protocol.pb.entity.PBBodyStatus;
import com.ralvalia.watch.protocol.pb.entity.PBDataUpload;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects data-upload packages pushed by a watch, tracks progress and timeouts on a dedicated
 * worker thread, converts the packages into DeviceDataSet records, and delivers the result to
 * registered listeners. After the listener confirms, it sends a finalize request to the device.
 */
public class WatchDataUploadManager {
    /**
     * Log tag shared by every message this class writes, including those from the worker handler
     * and the UI-thread posts.
     */
    private static final String TAG = "ralvalia-wa-dataSync";

    /**
     * Raw packages in arrival order. They are cleared only after a successful finalizeCallback
     * result.
     */
    public final List<PBDataUpload.DataSet> dataSets;
    /**
     * Groups the device announced. receiveData marks a group ready when its last data set arrives.
     */
    public final List<DataGroupItem> groupItems;

    /**
     * Read when a delivery is logged, when connectListener is removed, and as the target of the
     * finalize request. onSuccess and onFailure allow it to be null.
     */
    public WatchDevice device;
    /**
     * Set on the worker thread when the result is first delivered. It stops a second delivery for
     * the same transfer.
     */
    public boolean alreadyCallSuccess;
    /**
     * When false, only raw bytes are delivered and no DeviceDataSet conversion is done.
     */
    public boolean needRecords;
    /**
     * Must be positive for receiveData to accept packages. It is the target for progress and for
     * spotting the last package.
     */
    public int totalDataPackageCount;
    /**
     * Counts accepted packages. finalizeCallback resets it to 0.
     */
    public int receivedDataPackageCount;

    /**
     * Bound to this manager's own looper thread. All three message codes are queued on it.
     * receiveData also removes and arms timers on it from whatever thread delivers the packages.
     */
    public final UploadWorkerHandler workerHandler;

    /**
     * Guards busy so that tryBegin's check and set happen as one step.
     */
    public final Object lock = new Object();
    /**
     * True from a successful tryBegin until setBusy(false), which runs on success, on failure, and
     * on a disconnect or connection failure.
     */
    public boolean busy = false;

    /**
     * Listeners for the current transfer. The UI-thread posts in dataFetchListener clear the list
     * after each success or failure, so a listener gets one result and has to be added again for
     * the next transfer.
     */
    public final List<OnDeviceDataFetchListener> dataFetchListeners;

    /**
     * Runs on the manager's own worker thread. It handles the two timeouts and the final
     * conversion and delivery, one message at a time.
     */
    public static class UploadWorkerHandler extends BaseHandler {
        /**
         * Hands the manager and the worker looper to BaseHandler. handleMessage receives the
         * manager as its target.
         */
        public UploadWorkerHandler(WatchDataUploadManager dataUploadManager, Looper looper) {
            super(dataUploadManager, looper);
        }

        /**
         * Runs on the worker thread, one message at a time, so the three cases never overlap with
         * each other. They can still run alongside receiveData on another thread.
         */
        @Override
        public void handleMessage(Object target, Message msg) {
            // The cast relies on the target being the WatchDataUploadManager given to the
            // constructor.
            WatchDataUploadManager that = (WatchDataUploadManager) target;
            // A message whose what matches none of the three codes falls through the switch and
            // does nothing.
            switch (msg.what) {
                // No package arrived within 20 seconds of the previous one.
                case MSG_UPLOAD_SINGLE_TIMEOUT:
                    BleLogger.i(TAG, "DataUploadManager mWorkerHandler:MSG_UPLOAD_SINGLE_TIMEOUT");

                    // Drops any queued duplicate, so one stall reports a single failure.
                    removeMessages(MSG_UPLOAD_SINGLE_TIMEOUT);
                    // The failure goes through dataFetchListener, which clears busy and the
                    // registered listeners on the UI thread. The stored data sets and both counts
                    // are left as they are.
                    if (that.dataFetchListener != null) {
                        that.dataFetchListener.onFailure(new BleError("upload data single package timeout"));
                    }
                    break;
                // Posted by sendRemoteUploadCheck to convert and deliver everything received so
                // far.
                case MSG_UPLOAD_REMOTE:
                    BleLogger.i(TAG, "DataUploadManager mWorkerHandler:MSG_UPLOAD_REMOTE");

                    // Returning here when every package has arrived but no
                    // MSG_UPLOAD_REMOTE_TIMEOUT is pending means the 5-second wait already fired
                    // and reported failure, so a late upload request is ignored. It also returns
                    // when both counts are zero and no wait is pending.
                    if (that.receivedDataPackageCount == that.totalDataPackageCount && !hasMessages(MSG_UPLOAD_REMOTE_TIMEOUT)) {
                        BleLogger.e(TAG, "DataUploadManager wait remote timeout already!");
                        return;
                    }
                    // Clears both pending timeouts, so neither the per-package nor the remote-wait
                    // timer can report a failure after this upload has been taken.
                    removeCallbacksAndMessages(null);
                    // Example: total 5, received 5, and the 5-second wait still pending. The guard
                    // passes, the wait is removed, and delivery goes ahead. An upload asked for at
                    // 3 of 5 also passes the guard and delivers only those 3 data sets.
                    BleLogger.i(TAG, "DataUploadManager uploadLocalDataToServer"
                            + " alreadyCallSuccess=" + that.alreadyCallSuccess);
                    // Guards delivery: once the flag is set, later MSG_UPLOAD_REMOTE messages skip
                    // conversion and onSuccess for as long as it stays true.
                    if (!that.alreadyCallSuccess) {
                        that.alreadyCallSuccess = true;
                        // Progress is forced to 1f here because receiveData reports progress only
                        // for packages before the last one.
                        that.dataFetchListener.onProgress(1f, that.receivedDataPackageCount, that.totalDataPackageCount);
                        // dataList gets one entry per stored data set, in arrival order.
                        // deviceDataSets gets one only when needRecords is true, and in that case
                        // the two lists line up index for index.
                        List<DeviceDataSet> deviceDataSets = new ArrayList<>();
                        List<byte[]> dataList = new ArrayList<>();
                        for (PBDataUpload.DataSet pbDataSet : that.dataSets) {
                            // Every data set's raw bytes go into dataList whether or not
                            // needRecords is set. When needRecords is false, deviceDataSets stays
                            // empty.
                            dataList.add(pbDataSet.toByteArray());
                            if (that.needRecords) {
                                // One DeviceDataSet per package, keyed by the package's did. It is
                                // added even when none of its records convert, and then carries an
                                // empty record list.
                                DeviceDataSet deviceDataSet = new DeviceDataSet();
                                deviceDataSet.setDid(pbDataSet.getDid());

                                List<DeviceDataSet.DataRecord> deviceDataRecordList = new ArrayList<>();
                                // A data set with no records skips the loop and keeps the empty
                                // list created just above.
                                if (pbDataSet.getRecordsCount() > 0) {
                                    for (PBDataUpload.DataRecord pbDataRecord : pbDataSet.getRecordsList()) {
                                        // Only BODY_STATUS records that carry a value are
                                        // converted. All other records are left out of the data
                                        // set's record list.
                                        if (pbDataRecord.getDataType() == PBDataUpload.DataRecord.DataType.BODY_STATUS && pbDataRecord.hasVal()) {
                                            // Built before parsing but added to the list only at
                                            // the end of the try block. A parse error or an
                                            // unknown type therefore discards it.
                                            DeviceDataSet.DataRecord deviceDataRecord = new DeviceDataSet.DataRecord();
                                            deviceDataRecord.setDataType(DeviceDataSet.DataRecord.DataType.BODY_STATUS);

                                            try {
                                                BodyStatus bodyStatus = new BodyStatus();
                                                // parseFrom throws InvalidProtocolBufferException on
                                                // malformed bytes. The catch below then drops just
                                                // this record, and conversion carries on with the
                                                // next one.
                                                PBBodyStatus.BodyStatusRecord bodyStatusRecord = PBBodyStatus.BodyStatusRecord.parseFrom(pbDataRecord.getVal());
                                                if (bodyStatusRecord != null) {
                                                    // The device enum is matched by its protobuf number.
                                                    // An unknown number yields null and the record is
                                                    // skipped.
                                                    BodyStatus.Type type = BodyStatus.Type.from(bodyStatusRecord.getType().getNumber());
                                                    if (type == null) {
                                                        BleLogger.e(TAG, "BodyStatus.Type convert error getNumber=" + bodyStatusRecord.getType().getNumber());
                                                        // Jumps to the next record, so an unconvertible type
                                                        // never reaches setBodyStatus and is not added to
                                                        // the list.
                                                        continue;
                                                    }
                                                    bodyStatus.setType(type);
                                                    // todayStep is copied only when the device set it.
                                                    // Otherwise the BodyStatus keeps whatever default it
                                                    // was built with.
                                                    if (bodyStatusRecord.hasTodayStep()) {
                                                        bodyStatus.setTodayStep(bodyStatusRecord.getTodayStep());
                                                    }

                                                    // Each branch reads the detail message for its own
                                                    // type and copies the shared part through
                                                    // convertCommon. The branches differ only in the
                                                    // extra fields they copy.
                                                    if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.REST) {
                                                        PBBodyStatus.RestStatusRecord restStatusRecord = bodyStatusRecord.getRest();

                                                        BodyStatus.RestStatusRecord deviceRestStatusRecord = new BodyStatus.RestStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(restStatusRecord.getCommon());
                                                        deviceRestStatusRecord.setCommon(common);
                                                        deviceRestStatusRecord.setStep(restStatusRecord.getStep());

                                                        bodyStatus.setRestStatusRecord(deviceRestStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.LITE_ACTIVITY) {
                                                        PBBodyStatus.LiteActivityStatusRecord liteActivityStatusRecord = bodyStatusRecord.getLiteActivity();

                                                        BodyStatus.LiteActivityStatusRecord deviceLiteActivityStatusRecord = new BodyStatus.LiteActivityStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(liteActivityStatusRecord.getCommon());
                                                        deviceLiteActivityStatusRecord.setCommon(common);
                                                        deviceLiteActivityStatusRecord.setStep(liteActivityStatusRecord.getStep());

                                                        bodyStatus.setLiteActivityStatusRecord(deviceLiteActivityStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.STEP) {
                                                        PBBodyStatus.StepStatusRecord stepStatusRecord = bodyStatusRecord.getStep();

                                                        // STEP has the same common-plus-step shape as REST
                                                        // and light activity, with no point list.
                                                        BodyStatus.StepStatusRecord deviceRestStatusRecord = new BodyStatus.StepStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(stepStatusRecord.getCommon());
                                                        deviceRestStatusRecord.setCommon(common);
                                                        deviceRestStatusRecord.setStep(stepStatusRecord.getStep());

                                                        bodyStatus.setStepStatusRecord(deviceRestStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.BRISK_WALK) {
                                                        PBBodyStatus.BriskWalkStatusRecord briskWalkStatusRecord = bodyStatusRecord.getBriskWalk();

                                                        BodyStatus.BriskWalkStatusRecord deviceBriskWalkStatusRecord = new BodyStatus.BriskWalkStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(briskWalkStatusRecord.getCommon());
                                                        deviceBriskWalkStatusRecord.setCommon(common);
                                                        deviceBriskWalkStatusRecord.setStep(briskWalkStatusRecord.getStep());

                                                        bodyStatus.setBriskWalkStatusRecord(deviceBriskWalkStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.SLEEP_LITE) {
                                                        PBBodyStatus.SleepLiteStatusRecord sleepLiteStatusRecord = bodyStatusRecord.getSleepLite();

                                                        BodyStatus.SleepLiteStatusRecord deviceSleepLiteStatusRecord = new BodyStatus.SleepLiteStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(sleepLiteStatusRecord.getCommon());
                                                        deviceSleepLiteStatusRecord.setCommon(common);
                                                        // Sleep also copies a version and its own inner type
                                                        // field, which is separate from the outer record
                                                        // type that chose this branch.
                                                        deviceSleepLiteStatusRecord.setVersion(sleepLiteStatusRecord.getVersion());
                                                        deviceSleepLiteStatusRecord.setType(sleepLiteStatusRecord.getType());
                                                        deviceSleepLiteStatusRecord.setStep(sleepLiteStatusRecord.getStep());

                                                        bodyStatus.setSleepLiteStatusRecord(deviceSleepLiteStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.RUN) {
                                                        PBBodyStatus.RunStatusRecord runStatusRecord = bodyStatusRecord.getRun();

                                                        BodyStatus.RunStatusRecord deviceRunStatusRecord = new BodyStatus.RunStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(runStatusRecord.getCommon());
                                                        deviceRunStatusRecord.setCommon(common);

                                                        // The point list is created even when the device
                                                        // sent no points, so setPoints gets a list, never
                                                        // null, in this branch and in each point-based
                                                        // branch below.
                                                        List<BodyStatus.RunStatusRecord.Point> points = new ArrayList<>();
                                                        if (runStatusRecord.getPointCount() > 0) {
                                                            // Run points carry the full set of fields, including
                                                            // GPS status, longitude and latitude.
                                                            for (PBBodyStatus.RunStatusRecord.Point pbRunPoint : runStatusRecord.getPointList()) {
                                                                BodyStatus.RunStatusRecord.Point dPoint = new BodyStatus.RunStatusRecord.Point();
                                                                dPoint.setTime(pbRunPoint.getTime());
                                                                dPoint.setStep(pbRunPoint.getStep());
                                                                dPoint.setHeartRate(pbRunPoint.getHeartRate());
                                                                dPoint.setCalorie(pbRunPoint.getCalorie());
                                                                dPoint.setDistance(pbRunPoint.getDistance());
                                                                dPoint.setGpsStatus(pbRunPoint.getGpsStatus());
                                                                dPoint.setLongitude(pbRunPoint.getLongitude());
                                                                dPoint.setLatitude(pbRunPoint.getLatitude());
                                                                dPoint.setPauseStatus(pbRunPoint.getPauseStatus());
                                                                points.add(dPoint);
                                                            }
                                                        }
                                                        deviceRunStatusRecord.setPoints(points);

                                                        bodyStatus.setRunStatusRecord(deviceRunStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.OUTDOOR_RIDE) {
                                                        PBBodyStatus.OutdoorBikeStatusRecord outdoorBikeStatusRecord = bodyStatusRecord.getOutdoorRide();

                                                        BodyStatus.OutdoorBikeStatusRecord deviceBikeStatusRecord = new BodyStatus.OutdoorBikeStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(outdoorBikeStatusRecord.getCommon());
                                                        deviceBikeStatusRecord.setCommon(common);

                                                        // Outdoor ride points copy the same nine fields as
                                                        // run points, GPS position included.
                                                        List<BodyStatus.OutdoorBikeStatusRecord.Point> points = new ArrayList<>();
                                                        if (outdoorBikeStatusRecord.getPointCount() > 0) {
                                                            for (PBBodyStatus.OutdoorBikeStatusRecord.Point pbBikePoint : outdoorBikeStatusRecord.getPointList()) {
                                                                BodyStatus.OutdoorBikeStatusRecord.Point dPoint = new BodyStatus.OutdoorBikeStatusRecord.Point();
                                                                dPoint.setTime(pbBikePoint.getTime());
                                                                dPoint.setStep(pbBikePoint.getStep());
                                                                dPoint.setHeartRate(pbBikePoint.getHeartRate());
                                                                dPoint.setCalorie(pbBikePoint.getCalorie());
                                                                dPoint.setDistance(pbBikePoint.getDistance());
                                                                dPoint.setGpsStatus(pbBikePoint.getGpsStatus());
                                                                dPoint.setLongitude(pbBikePoint.getLongitude());
                                                                dPoint.setLatitude(pbBikePoint.getLatitude());
                                                                dPoint.setPauseStatus(pbBikePoint.getPauseStatus());
                                                                points.add(dPoint);
                                                            }
                                                        }
                                                        deviceBikeStatusRecord.setPoints(points);

                                                        bodyStatus.setOutdoorBikeStatusRecord(deviceBikeStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.INDOOR_RIDE) {
                                                        PBBodyStatus.IndoorBikeStatusRecord indoorBikeStatusRecord = bodyStatusRecord.getIndoorRide();

                                                        BodyStatus.IndoorBikeStatusRecord deviceBikeStatusRecord = new BodyStatus.IndoorBikeStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(indoorBikeStatusRecord.getCommon());
                                                        deviceBikeStatusRecord.setCommon(common);

                                                        // Indoor ride points have no distance, GPS or
                                                        // position. Only time, step, heart rate, calorie and
                                                        // pause status are copied.
                                                        List<BodyStatus.IndoorBikeStatusRecord.Point> points = new ArrayList<>();
                                                        if (indoorBikeStatusRecord.getPointCount() > 0) {
                                                            for (PBBodyStatus.IndoorBikeStatusRecord.Point pbBikePoint : indoorBikeStatusRecord.getPointList()) {
                                                                BodyStatus.IndoorBikeStatusRecord.Point dPoint = new BodyStatus.IndoorBikeStatusRecord.Point();
                                                                dPoint.setTime(pbBikePoint.getTime());
                                                                dPoint.setStep(pbBikePoint.getStep());
                                                                dPoint.setHeartRate(pbBikePoint.getHeartRate());
                                                                dPoint.setCalorie(pbBikePoint.getCalorie());
                                                                dPoint.setPauseStatus(pbBikePoint.getPauseStatus());
                                                                points.add(dPoint);
                                                            }
                                                        }
                                                        deviceBikeStatusRecord.setPoints(points);

                                                        bodyStatus.setIndoorBikeStatusRecord(deviceBikeStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.INDOOR_RUN ||
                                                            bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.INDOOR_WALK) {
                                                        // INDOOR_RUN and INDOOR_WALK are both read from the
                                                        // indoor-run detail and produce an
                                                        // IndoorRunStatusRecord, so the two types share one
                                                        // layout here.
                                                        PBBodyStatus.IndoorRunStatusRecord indoorRunStatusRecord = bodyStatusRecord.getIndoorRun();

                                                        BodyStatus.IndoorRunStatusRecord deviceRunStatusRecord = new BodyStatus.IndoorRunStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(indoorRunStatusRecord.getCommon());
                                                        deviceRunStatusRecord.setCommon(common);

                                                        List<BodyStatus.IndoorRunStatusRecord.Point> points = new ArrayList<>();
                                                        if (indoorRunStatusRecord.getPointCount() > 0) {
                                                            for (PBBodyStatus.IndoorRunStatusRecord.Point pbRunPoint : indoorRunStatusRecord.getPointList()) {
                                                                BodyStatus.IndoorRunStatusRecord.Point dPoint = new BodyStatus.IndoorRunStatusRecord.Point();
                                                                dPoint.setTime(pbRunPoint.getTime());
                                                                dPoint.setStep(pbRunPoint.getStep());
                                                                dPoint.setHeartRate(pbRunPoint.getHeartRate());
                                                                dPoint.setCalorie(pbRunPoint.getCalorie());
                                                                dPoint.setDistance(pbRunPoint.getDistance());
                                                                // Step frequency is copied only for indoor run and
                                                                // walk points. These carry distance but no GPS
                                                                // fields.
                                                                dPoint.setStepFreq(pbRunPoint.getStepFreq());
                                                                dPoint.setPauseStatus(pbRunPoint.getPauseStatus());
                                                                points.add(dPoint);
                                                            }
                                                        }
                                                        deviceRunStatusRecord.setPoints(points);

                                                        bodyStatus.setIndoorRunStatusRecord(deviceRunStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.OUTDOOR_WALK) {
                                                        PBBodyStatus.OutdoorWalkStatusRecord outdoorWalkStatusRecord = bodyStatusRecord.getOutdoorWalk();

                                                        BodyStatus.OutdoorWalkStatusRecord deviceWalkStatusRecord = new BodyStatus.OutdoorWalkStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(outdoorWalkStatusRecord.getCommon());
                                                        deviceWalkStatusRecord.setCommon(common);

                                                        List<BodyStatus.OutdoorWalkStatusRecord.Point> points = new ArrayList<>();
                                                        if (outdoorWalkStatusRecord.getPointCount() > 0) {
                                                            for (PBBodyStatus.OutdoorWalkStatusRecord.Point pbWalkPoint : outdoorWalkStatusRecord.getPointList()) {
                                                                BodyStatus.OutdoorWalkStatusRecord.Point dPoint = new BodyStatus.OutdoorWalkStatusRecord.Point();
                                                                dPoint.setTime(pbWalkPoint.getTime());
                                                                dPoint.setStep(pbWalkPoint.getStep());
                                                                dPoint.setHeartRate(pbWalkPoint.getHeartRate());
                                                                dPoint.setCalorie(pbWalkPoint.getCalorie());
                                                                dPoint.setDistance(pbWalkPoint.getDistance());
                                                                dPoint.setGpsStatus(pbWalkPoint.getGpsStatus());
                                                                dPoint.setLongitude(pbWalkPoint.getLongitude());
                                                                dPoint.setLatitude(pbWalkPoint.getLatitude());
                                                                dPoint.setPauseStatus(pbWalkPoint.getPauseStatus());
                                                                points.add(dPoint);
                                                            }
                                                        }
                                                        deviceWalkStatusRecord.setPoints(points);

                                                        bodyStatus.setOutdoorWalkStatusRecord(deviceWalkStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.INDOOR_SWIM) {
                                                        PBBodyStatus.IndoorSwimmingStatusRecord indoorSwimmingStatusRecord = bodyStatusRecord.getIndoorSwim();

                                                        BodyStatus.IndoorSwimmingStatusRecord deviceSwimStatusRecord = new BodyStatus.IndoorSwimmingStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(indoorSwimmingStatusRecord.getCommon());
                                                        deviceSwimStatusRecord.setCommon(common);

                                                        List<BodyStatus.IndoorSwimmingStatusRecord.Point> points = new ArrayList<>();
                                                        if (indoorSwimmingStatusRecord.getPointCount() > 0) {
                                                            for (PBBodyStatus.IndoorSwimmingStatusRecord.Point pbSwimPoint : indoorSwimmingStatusRecord.getPointList()) {
                                                                BodyStatus.IndoorSwimmingStatusRecord.Point dPoint = new BodyStatus.IndoorSwimmingStatusRecord.Point();
                                                                dPoint.setTime(pbSwimPoint.getTime());
                                                                dPoint.setStep(pbSwimPoint.getStep());
                                                                dPoint.setHeartRate(pbSwimPoint.getHeartRate());
                                                                dPoint.setCalorie(pbSwimPoint.getCalorie());
                                                                dPoint.setDistance(pbSwimPoint.getDistance());
                                                                // Swim points add stroke count, swolf and swimming
                                                                // posture to the usual fields, and have no GPS
                                                                // fields.
                                                                dPoint.setStrokesCnt(pbSwimPoint.getStrokesCnt());
                                                                dPoint.setSwolf(pbSwimPoint.getSwolf());
                                                                dPoint.setSwimmingPosture(pbSwimPoint.getSwimmingPosture());
                                                                dPoint.setPauseStatus(pbSwimPoint.getPauseStatus());
                                                                points.add(dPoint);
                                                            }
                                                        }
                                                        deviceSwimStatusRecord.setPoints(points);

                                                        bodyStatus.setIndoorSwimmingStatusRecord(deviceSwimStatusRecord);
                                                    } else if (bodyStatusRecord.getType() == PBBodyStatus.BodyStatusRecord.Type.YOGA) {
                                                        PBBodyStatus.YogaStatusRecord yogaStatusRecord = bodyStatusRecord.getYoga();

                                                        BodyStatus.YogaStatusRecord deviceYogaStatusRecord = new BodyStatus.YogaStatusRecord();
                                                        BodyStatus.Common common = that.convertCommon(yogaStatusRecord.getCommon());
                                                        deviceYogaStatusRecord.setCommon(common);

                                                        // Yoga points copy the same five fields as indoor
                                                        // ride points.
                                                        List<BodyStatus.YogaStatusRecord.Point> points = new ArrayList<>();
                                                        if (yogaStatusRecord.getPointCount() > 0) {
                                                            for (PBBodyStatus.YogaStatusRecord.Point pbSwimPoint : yogaStatusRecord.getPointList()) {
                                                                BodyStatus.YogaStatusRecord.Point dPoint = new BodyStatus.YogaStatusRecord.Point();
                                                                dPoint.setTime(pbSwimPoint.getTime());
                                                                dPoint.setStep(pbSwimPoint.getStep());
                                                                dPoint.setHeartRate(pbSwimPoint.getHeartRate());
                                                                dPoint.setCalorie(pbSwimPoint.getCalorie());
                                                                dPoint.setPauseStatus(pbSwimPoint.getPauseStatus());
                                                                points.add(dPoint);
                                                            }
                                                        }
                                                        deviceYogaStatusRecord.setPoints(points);

                                                        bodyStatus.setYogaStatusRecord(deviceYogaStatusRecord);
                                                    } else {
                                                        // Any converted type not matched by the branches
                                                        // above lands here and is read as free training,
                                                        // using the free-training detail.
                                                        PBBodyStatus.FreeTrainingStatusRecord freeTrainingStatusRecord = bodyStatusRecord.getFree();
                                                        if (freeTrainingStatusRecord != null) {
                                                            BodyStatus.FreeTrainingStatusRecord deviceFreeTrainingStatusRecord = new BodyStatus.FreeTrainingStatusRecord();
                                                            BodyStatus.Common common = that.convertCommon(freeTrainingStatusRecord.getCommon());
                                                            deviceFreeTrainingStatusRecord.setCommon(common);

                                                            List<BodyStatus.FreeTrainingStatusRecord.Point> points = new ArrayList<>();
                                                            if (freeTrainingStatusRecord.getPointCount() > 0) {
                                                                for (PBBodyStatus.FreeTrainingStatusRecord.Point pbFreeTrainingPoint : freeTrainingStatusRecord.getPointList()) {
                                                                    BodyStatus.FreeTrainingStatusRecord.Point dPoint = new BodyStatus.FreeTrainingStatusRecord.Point();
                                                                    dPoint.setTime(pbFreeTrainingPoint.getTime());
                                                                    dPoint.setStep(pbFreeTrainingPoint.getStep());
                                                                    dPoint.setHeartRate(pbFreeTrainingPoint.getHeartRate());
                                                                    dPoint.setCalorie(pbFreeTrainingPoint.getCalorie());
                                                                    dPoint.setPauseStatus(pbFreeTrainingPoint.getPauseStatus());
                                                                    points.add(dPoint);
                                                                }
                                                            }
                                                            deviceFreeTrainingStatusRecord.setPoints(points);

                                                            bodyStatus.setFreeTrainingStatusRecord(deviceFreeTrainingStatusRecord);
                                                        }
                                                    }
                                                }

                                                // The record is added even when no type branch
                                                // filled in detail, as long as the type itself
                                                // converted.
                                                deviceDataRecord.setBodyStatus(bodyStatus);
                                                deviceDataRecordList.add(deviceDataRecord);
                                            } catch (InvalidProtocolBufferException e) {
                                                // A parse failure is only printed as a stack trace.
                                                // No failure reaches the listener, and the remaining
                                                // records and data sets still convert.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // The record list is set even when it is empty, so a converted
                                // data set has a list, not null.
                                deviceDataSet.setDataRecords(deviceDataRecordList);
                                deviceDataSets.add(deviceDataSet);
                            }
                        }

                        // The listener receives finalizeCallback. The device-side finalize runs
                        // only after the receiver reports its result through it.
                        that.dataFetchListener.onSuccess(dataList, deviceDataSets, that.finalizeCallback);
                    }
                    break;
                // All packages arrived, but no upload request followed within 5 seconds.
                case MSG_UPLOAD_REMOTE_TIMEOUT:
                    BleLogger.i(TAG, "DataUploadManager mWorkerHandler:MSG_UPLOAD_REMOTE_TIMEOUT");
                    // Reports that the last package came in but no upload was requested in time.
                    // The data sets stay stored, and the MSG_UPLOAD_REMOTE guard above ignores a
                    // request that arrives afterwards.
                    if (that.dataFetchListener != null) {
                        that.dataFetchListener.onFailure(new BleError("wait remote timeout"));
                    }
                    break;
            }
        }
    }

    /**
     * 接收设备上传的一个数据包并更新进度
     */
    public void receiveData(PBDataUpload.DataSet dataSet, AsyncBleCallback callback) {
        // Serialized only to test for emptiness and for the log. The stored entry is the original
        // message, not these bytes.
        byte[] uploadData = dataSet.toByteArray();
        // A data set with every field at its protobuf default serializes to zero bytes, so such a
        // package is neither counted nor acknowledged.
        if (uploadData.length <= 0) {
            BleLogger.e(TAG, "DataUploadManager.receiveData data is empty");
            return;
        }
        BleLogger.i(TAG, "DataUploadManager.receiveData data.length:" + uploadData.length);
        // Packets that arrive before a transfer has been started with a positive total are ignored
        // and not acknowledged.
        if (totalDataPackageCount <= 0) {
            BleLogger.i(TAG, "DataUploadManager.receiveData without start (totalDataPackageCount=0) and return");
            return;
        }

        // Cancels the running per-package timer before this package is counted, so a slow but
        // successful package does not fail the sync.
        workerHandler.removeMessages(MSG_UPLOAD_SINGLE_TIMEOUT);
        // Stored in arrival order. Nothing checks for a repeat, so a resent package becomes a
        // second entry and is counted again.
        dataSets.add(dataSet);
        // A data set without group info is still stored and counted, but it cannot mark any group
        // ready.
        if (dataSet.hasInfo()) {
            BleLogger.i(TAG, "updateGroupItems dataSet:[" + dataSet.getInfo().getName() + "-" + dataSet.getInfo().getSn() + "]");

            PBDataUpload.DataSetGroupInfo dataSetGroupInfo = dataSet.getInfo();
            for (int i = 0; i < groupItems.size(); i++) {
                DataGroupItem groupItem = groupItems.get(i);
                // Group names are compared ignoring case. Every group item with a matching name is
                // checked, not only the first.
                if (!groupItem.getName().equalsIgnoreCase(dataSetGroupInfo.getName())) {
                    continue;
                }
                // The sequence number counts from zero, so a group is ready on its last data set.
                // With a dataSetCnt of 3, it is marked ready when sn 2 arrives.
                if (groupItem.getDataSetCnt() - 1 == dataSetGroupInfo.getSn()) {
                    // This class only ever sets the flag to true. Readiness is read later by
                    // finalizeCallback to choose which groups to finalize.
                    groupItem.setReady(true);
                }
            }
        }

        // Incremented only after storing, so the count matches the number of entries added to
        // dataSets since the last reset.
        receivedDataPackageCount = receivedDataPackageCount + 1;
        BleLogger.i(TAG, "DataUploadManager.receiveData:" + receivedDataPackageCount
                + "/" + totalDataPackageCount);
        // After the last package, a 5-second wait starts for sendRemoteUploadCheck. Before the
        // last package, each package re-arms a 20-second timer for the next one.
        if (receivedDataPackageCount == totalDataPackageCount) {
            // Example with a total of 4: packages 1 to 3 each re-arm the 20-second timer and
            // report 0.25, 0.5 and 0.75. Package 4 arms only the 5-second wait and reports no
            // progress, leaving 1f to MSG_UPLOAD_REMOTE.
            workerHandler.sendEmptyMessageDelayed(MSG_UPLOAD_REMOTE_TIMEOUT, 5000);
        } else {
            workerHandler.sendEmptyMessageDelayed(MSG_UPLOAD_SINGLE_TIMEOUT, 20000);
            if (dataFetchListener != null) {
                // Floats are used so the division is not done in integers. For example, 3 received
                // of 10 reports 0.3, where integer division would give 0.
                dataFetchListener.onProgress((float) receivedDataPackageCount / (float) totalDataPackageCount,
                        receivedDataPackageCount, totalDataPackageCount);
            }
        }

        // The device is acknowledged only after the package is stored and counted.
        callback.sendSuccessMessage(null);
    }

    /**
     * Fans each event out to dataFetchListeners on the UI handler, so registered listeners are
     * always called on that thread, in order. Null entries are skipped.
     */
    public final OnDeviceDataFetchListener dataFetchListener = new OnDeviceDataFetchListener() {
        @Override
        public void onStart(int totalPackageCount) {
            // Each method captures its arguments and posts a Runnable. The registered listeners
            // are iterated and dataFetchListeners is read on the UI thread, not on the thread that
            // raised the event.
            BleHandler.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BleLogger.i(TAG, "OnDataSyncListener onStart:" + totalPackageCount);
                    for (OnDeviceDataFetchListener listener : dataFetchListeners) {
                        if (listener != null) {
                            listener.onStart(totalPackageCount);
                        }
                    }
                }
            });
        }

        @Override
        public void onProgress(float progress, int eachReceived, int totalPackageCount) {
            // Progress posted from receiveData and the final 1f posted from the worker reach
            // listeners in the order the posts were made to the UI handler.
            BleHandler.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BleLogger.i(TAG, "OnDataSyncListener onProgress:" + progress);
                    for (OnDeviceDataFetchListener listener : dataFetchListeners) {
                        if (listener != null) {
                            listener.onProgress(progress, eachReceived, totalPackageCount);
                        }
                    }
                }
            });
        }

        @Override
        public void onSuccess(final List<byte[]> data, final List<DeviceDataSet> deviceDataSets, final IResultCallback iResultCallback) {
            BleHandler.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BleLogger.i(TAG, "OnDataSyncListener onSuccess:" + deviceDataSets.size()
                            + " mac=" + ((device != null) ? device.getMac() : ""));
                    // busy is cleared before any listener runs, so a listener that starts the next
                    // transfer through tryBegin is not refused.
                    setBusy(false);
                    for (OnDeviceDataFetchListener listener : dataFetchListeners) {
                        if (listener != null) {
                            // Every listener receives the same two lists and the same
                            // finalizeCallback instance.
                            listener.onSuccess(data, deviceDataSets, iResultCallback);
                        }
                    }
                    // Cleared after the loop, so every listener present at dispatch time gets the
                    // result exactly once from this call.
                    dataFetchListeners.clear();
                    if (device != null) {
                        // Once removed, disconnects of this device no longer reach
                        // connectListener, so a disconnect after delivery reports no failure to
                        // this manager.
                        device.removeDeviceConnectListener(connectListener);
                    }
                }
            });
        }

        @Override
        public void onFailure(final BleError e) {
            BleHandler.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    BleLogger.e(TAG, "OnDataSyncListener onFailure:" + e);
                    // A second failure for the same transfer, such as a disconnect after a
                    // timeout, finds the list already empty and only clears busy again.
                    setBusy(false);
                    for (OnDeviceDataFetchListener listener : dataFetchListeners) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                    dataFetchListeners.clear();
                    if (device != null) {
                        device.removeDeviceConnectListener(connectListener);
                    }
                }
            });
        }
    };

    /**
     * Turns the device's connection problems into a failure for the running transfer. The success
     * and failure posts above remove it from the device again.
     */
    public final DeviceConnectListener connectListener = new DeviceConnectListener() {
        // Connection progress and login leave a running transfer untouched, so these two callbacks
        // do nothing.
        @Override
        public void onConnecting() {

        }

        @Override
        public void onLoginSuccess() {
        }

        // A lost connection stops the transfer. Timers are cleared first so a pending timeout
        // cannot report a second failure after this one.
        @Override
        public void onDisconnected(BleError e) {
            BleLogger.e(TAG, "onDisconnected:" + e);
            // busy is cleared at once on the calling thread. The posted onFailure clears it again
            // on the UI thread before the listeners run.
            setBusy(false);
            workerHandler.removeCallbacksAndMessages(null);
            if (dataFetchListener != null) {
                dataFetchListener.onFailure(e);
            }
        }

        // Handled the same way as a disconnect: the busy flag is released, the timers are dropped,
        // and a single failure is reported.
        @Override
        public void onFailure(BleError e) {
            BleLogger.e(TAG, "onFailure:" + e);
            setBusy(false);
            workerHandler.removeCallbacksAndMessages(null);
            if (dataFetchListener != null) {
                dataFetchListener.onFailure(e);
            }
        }
    };


    /**
     * Called back by the data receiver once it has handled onSuccess. The received count resets
     * whatever the result. On failure, the collected data sets are kept.
     */
    public final IResultCallback finalizeCallback = new IResultCallback() {
        @Override
        public void onResult(final boolean success) {
            // Only the received count is reset here. totalDataPackageCount, alreadyCallSuccess and
            // the group items keep their values through this call.
            receivedDataPackageCount = 0;
            BleLogger.i(TAG, "DataUploadManager uploadLocalDataToServer onResult=" + success);

            if (success) {
                // Collected data sets are discarded only after the receiver has confirmed them.
                dataSets.clear();
                // Tracks whether any group made it into the request, so an empty finalize request
                // is not sent.
                boolean isNeedFinalize = false;
                // With no group items, no finalize request is sent to the device.
                if (groupItems.isEmpty()) {
                    BleLogger.i(TAG, "dataUploadFinalize groupItemList is empty, no need send finalize");
                } else {
                    // Only ready groups are added. With 3 groups of which 2 are ready, the request
                    // lists those 2 and leaves the third out.
                    PBDataUpload.UploadDataFinalizeParam.Builder paramsBuilder = PBDataUpload.UploadDataFinalizeParam.newBuilder();
                    for (DataGroupItem dataGroupItem : groupItems) {
                        if (!dataGroupItem.isReady()) {
                            continue;
                        }
                        PBDataUpload.DataGroupItem.Builder dataGroupItemBuilder = PBDataUpload.DataGroupItem.newBuilder();
                        // The name comes from the stored group item, not from the device's
                        // data-set info, whose name was matched ignoring case.
                        dataGroupItemBuilder.setName(dataGroupItem.getName());
                        dataGroupItemBuilder.setDatasetCnt(dataGroupItem.getDataSetCnt());
                        // Each ready group is reported with its full dataSetCnt and marked obsoleted,
                        // which tells the device the whole group was consumed.
                        dataGroupItemBuilder.setStatus(PBDataUpload.DataGroupItem.DataGroupStatus.DataObsoleted);
                        paramsBuilder.addGroup(dataGroupItemBuilder.build());
                        // This becomes true when at least one group is ready, so finalize is
                        // sent only when some group was fully received.
                        isNeedFinalize = true;
                    }
                    BleLogger.i(TAG, "isNeedFinalize :" + isNeedFinalize);
                    if (isNeedFinalize) {
                        // The device's reply is handled by DataUploadFinalizeCallback, which is
                        // given this manager.
                        PbApi.dataUploadFinalize(
                                device,
                                paramsBuilder.build(),
                                new DataUploadFinalizeCallback(WatchDataUploadManager.this));
                    }
                }
            }
        }
    };

    /**
     * Message codes on workerHandler. They are private to this class and only need to differ from
     * each other.
     */
    private final static int MSG_UPLOAD_REMOTE = 2;
    private final static int MSG_UPLOAD_SINGLE_TIMEOUT = 3;
    private final static int MSG_UPLOAD_REMOTE_TIMEOUT = 4;

    /**
     * Starts a dedicated looper thread for each manager. Handler messages and timeouts are then
     * processed serially on it, apart from the caller's thread.
     */
    public WatchDataUploadManager() {
        // The lists are created empty and live as long as the manager. They are cleared in place
        // but never replaced, since the fields are final.
        dataSets = new ArrayList<>();
        groupItems = new ArrayList<>();
        dataFetchListeners = new ArrayList<>();
        // Each manager owns one worker thread, so the timeouts and deliveries of two managers
        // never share a queue.
        MessageHandlerThread thread = new MessageHandlerThread("watch-DUM-worker");
        thread.start();
        // Assigned last. From here on, messages posted by receiveData and sendRemoteUploadCheck
        // run on the worker thread.
        workerHandler = new UploadWorkerHandler(this, thread.getLooper());
    }

    /**
     * Written under lock so the value stays consistent with tryBegin.
     */
    void setBusy(boolean busy) {
        synchronized (lock) {
            this.busy = busy;
        }
    }

    /**
     * 上传数据到服务端
     */
    public void sendRemoteUploadCheck() {
        // Only queues MSG_UPLOAD_REMOTE and returns. Conversion and onSuccess happen later on the
        // worker thread, behind any message already due there.
        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(MSG_UPLOAD_REMOTE);
        }
    }

    /**
     * Copies the shared timing, heart-rate and totals fields of any body-status record. An empty
     * heart-rate list yields an empty list, not null.
     */
    public final BodyStatus.Common convertCommon(PBBodyStatus.CommonRecord commonRecord) {
        // A fresh Common is built on each call, so converted records never share one instance.
        BodyStatus.Common common = new BodyStatus.Common();
        common.setStartTime(commonRecord.getStartTime());
        common.setEndTime(commonRecord.getEndTime());
        List<BodyStatus.Common.HeartRateSpO2Record> heartRateSpO2Records = new ArrayList<>();
        if (commonRecord.getHeartRatesCount() > 0) {
            for (PBBodyStatus.HeartRateSpO2Record heartRateSpO2Record : commonRecord.getHeartRatesList()) {
                BodyStatus.Common.HeartRateSpO2Record record = new BodyStatus.Common.HeartRateSpO2Record();
                record.setRate(heartRateSpO2Record.getRate());
                record.setTime(heartRateSpO2Record.getTime());
                // Only the four heart-rate and SpO2 kinds are mapped. Any other measure type
                // leaves the record's measure type unset but still keeps the record.
                if (heartRateSpO2Record.getMeasureType() == PBBodyStatus.HeartRateSpO2Record.MeasureType.MANUAL_HEART_RATE) {
                    record.setMeasureType(BodyStatus.Common.HeartRateSpO2Record.MeasureType.MANUAL_HEART_RATE);
                } else if (heartRateSpO2Record.getMeasureType() == PBBodyStatus.HeartRateSpO2Record.MeasureType.AUTO_HEART_RATE) {
                    record.setMeasureType(BodyStatus.Common.HeartRateSpO2Record.MeasureType.AUTO_HEART_RATE);
                } else if (heartRateSpO2Record.getMeasureType() == PBBodyStatus.HeartRateSpO2Record.MeasureType.MANUAL_SpO2) {
                    record.setMeasureType(BodyStatus.Common.HeartRateSpO2Record.MeasureType.MANUAL_SpO2);
                } else if (heartRateSpO2Record.getMeasureType() == PBBodyStatus.HeartRateSpO2Record.MeasureType.AUTO_SpO2) {
                    record.setMeasureType(BodyStatus.Common.HeartRateSpO2Record.MeasureType.AUTO_SpO2);
                }
                // The resting flag is copied for every heart-rate record, whatever its measure
                // type.
                record.setResting(heartRateSpO2Record.getIsResting());
                heartRateSpO2Records.add(record);
            }
        }
        common.setHeartRateRecords(heartRateSpO2Records);
        // The remaining scalar fields are copied one to one. Protobuf getters return defaults for
        // any field the device did not set.
        common.setCalorie(commonRecord.getCalorie());
        common.setDistance(commonRecord.getDistance());
        common.setLongSit(commonRecord.getLongSit());
        common.setSessionId(commonRecord.getSessionId());
        common.setTotal(commonRecord.getTotal());
        common.setSn(commonRecord.getSn());
        common.setDeviation(commonRecord.getDeviation());
        common.setDaylight(commonRecord.getDaylight());
        return common;
    }

    /**
     * 标记为忙碌，返回之前是否已在忙碌
     */
    public final boolean tryBegin() {
        // Check and set happen in one hold of the lock. Example: busy is false, so canBegin is
        // true, busy becomes true and false is returned. A second call then sees busy true, leaves
        // it unchanged and returns true.
        synchronized (lock) {
            boolean canBegin = !this.busy;
            if (canBegin) {
                this.busy = true;
            }
            // The negation makes true mean the manager was already busy and the caller must not
            // start a transfer.
            return !canBegin;
        }
    }
}
