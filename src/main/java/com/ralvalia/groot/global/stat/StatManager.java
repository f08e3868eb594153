/*
 * Collects analytics events, stores each one as a JSON string in SharedPrefsStat on a dedicated
 * worker thread, and uploads them in batches through StatApi. An event goes from addRecord to a
 * MSG_RECORD message, then to saveRecord, and is stored under a key from createRecordKey. Events
 * added before the worker exists wait in pendingRecords until startWorker flushes them. The first
 * upload check runs checkIntervalMillis after startWorker, and each MSG_CHECK_UPLOAD then
 * schedules the next one. uploadStats drops entries more than three days old and deletes uploaded
 * entries only after the server answers with code 0. The lock object guards singleton creation,
 * the started flag and lastRecordMillis.
 */
package com.ralvalia.groot.global.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalia.groot.global.model.SharedPrefsStat;
import com.ralvalia.groot.global.model.api.StatApi;
import com.ralvalia.groot.global.model.entity.StatisticResult;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.component.network.entity.RestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计管理器
 */
public class StatManager {
    /**
     * One monitor shared by getInstance, startWorker and createRecordKey.
     */
    public static Object lock = new Object();
    /**
     * volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    public static volatile StatManager instance;

    public MessageHandlerThread workerThread;
    /**
     * Stays null until startWorker builds it; addRecord uses that null to choose between queueing
     * the record and posting it.
     */
    public WorkerHandler workerHandler;
    /**
     * Read and set only under lock, so only the first startWorker call creates the thread.
     */
    public boolean started = false;

    // 校验是否上传的间隔，单位：毫秒
    public long checkIntervalMillis = 10 * 60 * 1000;

    // 每次上传的最大数量
    public int maxBatchSize = 1000;

    // 工作线程启动前缓存的数据
    public ConcurrentLinkedQueue<RecordInfo> pendingRecords = new ConcurrentLinkedQueue<>();

    /**
     * Starts the worker at once, on whatever thread first calls getInstance. That thread needs a
     * Looper, because startWorker creates a plain Handler for it.
     */
    public StatManager() {
        startWorker();
    }

    /**
     * 获取单例实例
     */
    public static StatManager getInstance() {
        // Double-checked locking: only the first callers pay for the lock, and the second check
        // stops two racing threads from each building an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StatManager();
                }
            }
        }
        return instance;
    }

    /**
     * 记录事件
     */
    public void recordEvent(String statKey) {
        addRecord(statKey, null);
    }

    /**
     * 记录事件
     */
    public void recordEventWithText(String statKey, String info) {
        addRecord(statKey, info);
    }

    /**
     * 记录事件
     */
    public void recordEventWithJson(String statKey, JSONObject info) {
        addRecord(statKey, info);
    }

    /**
     * Only null, Long, String, JSONArray and JSONObject values are kept; anything else is dropped
     * without notice. For example, Integer 5 is ignored while 5L is recorded.
     */
    public final void addRecord(String statKey, Object value) {
        if (value != null && !(value instanceof Long)
                && !(value instanceof String)
                && !(value instanceof JSONArray)
                && !(value instanceof JSONObject)) {
            return;
        }

        RecordInfo recordInfo = new RecordInfo();
        recordInfo.key = statKey;
        recordInfo.value = value;
        // The check is made on workerHandler rather than started, because started turns true
        // before the handler exists.
        if (workerHandler == null) {
            // 工作线程尚未启动，先缓存在内存中
            pendingRecords.add(recordInfo);
        } else {
            // The RecordInfo travels as msg.obj, and saving happens later on the worker thread.
            Message msg = workerHandler.obtainMessage(WorkerHandler.MSG_RECORD, recordInfo);
            msg.sendToTarget();
        }
    }

    /**
     * Key shape is uid_millis, e.g. "42_1700000000123", or "_1700000000123" without a user
     * service. uploadStats splits on "_" to get both parts back. A record made in the same
     * millisecond as the previous one takes the next unused millisecond, so keys stay distinct.
     */
    public final String createRecordKey() {
        UserService userService = ModuleManager.getInstance().getUserService();
        String uid = userService != null ? userService.getAccountInfo().getUid() : "";
        long millis = System.currentTimeMillis();
        synchronized (lock) {
            if (millis <= lastRecordMillis) {
                millis = lastRecordMillis + 1;
            }
            lastRecordMillis = millis;
        }
        return uid + "_" + millis;
    }

    /**
     * Guarded by lock. Holds the last millisecond handed out, and it can run ahead of the clock
     * during bursts.
     */
    private long lastRecordMillis = 0;

    public final void startWorker() {
        boolean isStarted;
        // The test and the set happen in one lock, so concurrent callers cannot both get past this
        // point.
        synchronized (lock) {
            isStarted = started;
            if (!isStarted) {
                started = true;
            }
        }
        if (isStarted) {
            return;
        }

        workerThread = new MessageHandlerThread("StatManager-worker");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());

        //处理缓存的数据
        while (!pendingRecords.isEmpty()) {
            Message msg = workerHandler.obtainMessage(WorkerHandler.MSG_RECORD, pendingRecords.poll());
            msg.sendToTarget();
        }

        //启动时，不立即上传
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestUpload();
            }
        }, checkIntervalMillis);
    }

    /**
     * Runs on the worker thread. The stored value looks like {"key":"open","value":"home"}, and
     * "value" is left out when it is null. The key's time is the save time, taken from
     * createRecordKey, not the time addRecord was called.
     */
    public final void saveRecord(RecordInfo recordInfo) {

        String statKey = recordInfo.key;
        Object statValue = recordInfo.value;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", statKey);
            if (statValue != null) {
                jsonObject.put("value", statValue);
            }

        } catch (JSONException e) {
            //ignore
        }
        SharedPrefsStat.putStat(createRecordKey(), jsonObject.toString());
    }

    public final void uploadStats() {
        Pattern pattern = Pattern.compile("_");

        JSONArray dataArray = new JSONArray();
        final List<String> uploadedKeys = new ArrayList<>();
        List<String> expiredKeys = new ArrayList<>();

        Map<String, ?> allPending = SharedPrefsStat.getAllStats();

        if (allPending != null && allPending.size() > 0) {
            for (Map.Entry<String, ?> entry : allPending.entrySet()) {
                String key = entry.getKey();
                String[] keys = pattern.split(key);
                // Keys without "_" are neither uploaded nor removed, so they stay in storage.
                if (keys.length < 2) {
                    continue;
                }
                String uid = keys[0];
                long timestamp = 0;
                try {
                    // If parsing fails, the timestamp stays 0, and the age check below then treats
                    // the entry as expired and deletes it.
                    timestamp = Long.parseLong(keys[1]);
                } catch (Exception e) {
                }

                //3天后过时
                if (System.currentTimeMillis() - timestamp > 3 * 24 * 60 * 60 * 1000) {
                    expiredKeys.add(key);
                    continue;
                }

                // The test runs before an item is added, so a batch can hold maxBatchSize + 1
                // items. Entries not reached here, expired ones included, wait for the next check.
                if (dataArray.length() > maxBatchSize) {
                    break;
                }

                // The key is queued for deletion before its value is parsed. An entry whose JSON
                // fails to parse is still sent with key "" and is removed on success.
                uploadedKeys.add(key);

                // Values are Strings because saveRecord writes them with putStat.
                String keyValueStr = (String) (entry.getValue());

                String eventKey = "";
                Object eventValue = null;
                try {
                    JSONObject recordObj = new JSONObject(keyValueStr);
                    eventKey = recordObj.optString("key");
                    eventValue = recordObj.opt("value");
                } catch (JSONException e) {
                    // ignore
                }

                JSONObject item = new JSONObject();
                try {
                    item.put("uid", uid);
                    // The server time is in seconds: 1700000000123 becomes 1700000000.
                    item.put("time", timestamp / 1000);
                    item.put("key", eventKey);
                    if (eventValue != null) {
                        item.put("value", eventValue);
                    }
                    dataArray.put(item);
                } catch (JSONException e) {
                    //ignore
                }

            }
        }

        // Expired entries are removed whatever the upload outcome.
        if (expiredKeys.size() > 0) {
            for (String key : expiredKeys) {
                SharedPrefsStat.removeStat(key);
            }
        }

        // With nothing to send, no request is made.
        if (dataArray.length() == 0) {
            return;
        }

        StatApi.uploadStatistic(dataArray, new AsyncCallback<RestResult<StatisticResult>, com.ralvalia.groot.lib.common.error.Error>() {

            @Override
            public void onSuccess(RestResult<StatisticResult> response) {
                StatisticResult result = response.getResult();
                // Any other code, or onFailure, leaves the entries stored, so they are sent again
                // at a later check.
                if (result.getCode() == 0) {
                    // 上传成功后，要删除对应的key
                    for (String key : uploadedKeys) {
                        SharedPrefsStat.removeStat(key);
                    }
                }
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
            }
        });
    }

    /**
     * Posts an immediate check. The handler clears checks already queued, so the periodic schedule
     * restarts from this run.
     */
    public void requestUpload() {
        workerHandler.sendEmptyMessage(WorkerHandler.MSG_CHECK_UPLOAD);
    }

    /**
     * Carries a key and value from addRecord to saveRecord.
     */
    public class RecordInfo {
        public String key;
        public Object value;
    }

    public class WorkerHandler extends Handler {

        static final int MSG_CHECK_UPLOAD = 1;
        static final int MSG_RECORD = 2;

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //检查上传
                case MSG_CHECK_UPLOAD:
                    // Clearing queued checks first means an extra requestUpload cannot start a
                    // second periodic chain; exactly one delayed check is queued again after the
                    // upload.
                    workerHandler.removeMessages(WorkerHandler.MSG_CHECK_UPLOAD);
                    uploadStats();
                    workerHandler.sendEmptyMessageDelayed(WorkerHandler.MSG_CHECK_UPLOAD, checkIntervalMillis);
                    break;
                //存储到本地
                case MSG_RECORD: {
                    Object obj = msg.obj;
                    if (obj instanceof RecordInfo) {
                        RecordInfo recordInfo = (RecordInfo) obj;
                        // Saving here keeps every storage write on the single worker thread, in
                        // message order.
                        saveRecord(recordInfo);
                    }
                    break;
                }
            }
        }
    }
}
