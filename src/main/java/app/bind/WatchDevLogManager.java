/*
 * Collects numbered log chunks from a device and writes them, in order, to a per-day CSV file
 * under logPath. A worker thread's handler does two jobs: it carries a 5-second timeout message
 * (what 1) and it runs the file writing. receiveLogData accepts a chunk only while that timeout is
 * pending. Each accepted chunk is stored by sequence number and progress is reported. Once
 * expectedCount chunks are held, they are saved; otherwise the timeout is armed again. If the
 * timeout fires, whatever has arrived is saved, or a timeout failure is reported.
 */
package app.bind;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralvalia.ble.common.model.entity.DeviceLogData;
import com.ralvalia.ble.common.thread.MessageHandlerThread;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.utils.ByteUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WatchDevLogManager {

    /**
     * Number of chunks that completes a log. Progress is measured against it, so it must be set
     * above 0 before chunks arrive.
     */
    public int expectedCount;

    /**
     * Directory the log files go into. An empty value makes every save fail.
     */
    public String logPath;

    /**
     * Receives progress and the final result, which is the directory path on success.
     */
    public AsyncBleCallback<String, BleError> callback;

    public Handler handler;

    /**
     * Chunks keyed by sequence number. A repeated number replaces the earlier chunk and does not
     * raise the count.
     */
    public HashMap<Integer, byte[]> logDataMap = new HashMap<>();

    public WatchDevLogManager() {
        MessageHandlerThread thread = new MessageHandlerThread("DevLogManager-worker");
        thread.start();
        this.handler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // 超时机制
                if (msg.what == 1) {
                    // The timeout fired with some chunks held, so they are saved as a partial log.
                    // A save failure is reported as "timeout" rather than the save's own error.
                    if (logDataMap.entrySet().size() > 0) {
                        saveLogs(logDataMap, new AsyncBleCallback() {
                            @Override
                            public void onFailure(BleError e) {
                                if (callback != null) {
                                    callback.sendFailureMessage(new BleError(-1, "timeout"));
                                }
                            }

                            @Override
                            public void onSuccess(Object result) {
                                String path = (String) result;
                                if (callback != null) {
                                    callback.sendSuccessMessage(path);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.sendFailureMessage(new BleError(-1, "timeout"));
                        }
                    }
                }
            }
        };
    }

    public void receiveLogData(DeviceLogData logData, AsyncBleCallback<Void, BleError> callback) {
        // 超时机制
        if (this.handler.hasMessages(1)) {
            handler.removeMessages(1);
        } else {
            return;
        }
        logDataMap.put(logData.getSn(), logData.getContent());
        BleLogger.i("ralvalia-wa-devLog", "DevLogData logData.sn:" + logData.getSn() + " logStart.total:" + expectedCount + " " +
                "mLogDataMap.size:" + logDataMap.size());
        // Enough distinct chunks are held, so the log is saved and no new timeout is armed.
        if (logDataMap.entrySet().size() >= expectedCount) {
            if (this.callback != null) {
                this.callback.sendProgressMessage(1f);
            }
            saveLogs(logDataMap, new AsyncBleCallback() {
                @Override
                public void onFailure(BleError e) {
                    if (WatchDevLogManager.this.callback != null) {
                        WatchDevLogManager.this.callback.sendFailureMessage(e);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    String path = (String) result;
                    if (WatchDevLogManager.this.callback != null) {
                        WatchDevLogManager.this.callback.sendSuccessMessage(path);
                    }
                }
            });
        } else {
            int progress = logDataMap.entrySet().size();
            if (this.callback != null) {
                // For example, 3 of 8 chunks gives 0.375.
                this.callback.sendProgressMessage(progress / (expectedCount * 1f));
            }
            // 超时机制
            handler.sendMessageDelayed(Message.obtain(handler,1), 5000);
        }
        // The per-chunk callback is told success for every accepted chunk, including the one that
        // completes the log.
        callback.sendSuccessMessage(null);
    }

    /**
     * Validates on the calling thread, then does the work on the worker handler. Order: empty path
     * fails, no chunks succeeds with a null path, and otherwise the chunks are sorted, joined, and
     * appended to the day's file.
     */
    public final void saveLogs(HashMap<Integer, byte[]> logs, final AsyncBleCallback<String, BleError> callback) {
        if (TextUtils.isEmpty(logPath)) {
            if (callback != null) {
                callback.sendFailureMessage(new BleError("log file path error"));
            }
            return;
        }
        if (logs.isEmpty()) {
            if (callback != null) {
                callback.sendSuccessMessage(null);
            }
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Map.Entry<Integer, byte[]>> entries = new ArrayList<>(logs.entrySet());
                //Sort
                Collections.sort(entries, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        Map.Entry obj1 = (Map.Entry) o1;
                        Map.Entry obj2 = (Map.Entry) o2;
                        // Orders by sequence number from lowest to highest, so chunks are joined
                        // in device order no matter how they arrived.
                        return ((Integer) obj1.getKey()) - ((Integer) obj2.getKey());
                    }
                });
                byte[] finalBytes = null;
                for (Map.Entry<Integer, byte[]> entry : entries) {
                    // An empty leading chunk is replaced by the next one rather than concatenated.
                    if (ByteUtil.isEmpty(finalBytes)) {
                        finalBytes = entry.getValue();
                    } else {
                        finalBytes = ByteUtil.concat(finalBytes, entry.getValue());
                    }
                }
                BleLogger.i("ralvalia-wa-devLog", "onReceive finalBytes.length:" + (finalBytes == null ? 0 : finalBytes.length));
                // If every chunk is empty, nothing is written and success is reported with a null path.
                if (ByteUtil.isEmpty(finalBytes)) {
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                    return;
                }
                // Decoded with the platform default charset.
                String content = new String(finalBytes);
                String log_path = logPath;

                Date date = new Date();
                long millis = System.currentTimeMillis();
                date.setTime(millis);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                String format = sdf.format(date);

                File logDir = new File(log_path);
                //先把老文件给干掉，如果有的话
                if (logDir.isDirectory()) {
                    // Older files picked out by OldDataFileFilter, using the same date format and
                    // the current time, are deleted before writing.
                    File[] oldFiles = logDir.listFiles(new OldDataFileFilter(WatchDevLogManager.this, sdf, millis));
                    if (null != oldFiles && 0 != oldFiles.length) {
                        for (File f : oldFiles) {
                            f.delete();
                        }
                    }
                } else {
                    logDir.mkdirs();
                }
                // Finds the first unused number for today, such as logs_dev_<day>_0.csv, _1, and
                // so on. lastMinFile ends as the highest-numbered existing file.
                int num = 0;
                File logFile = new File(logDir, String.format("logs_dev_%s_%s.csv", format, num));
                File lastMinFile = null;
                while (logFile.exists()) {
                    num++;
                    lastMinFile = logFile;
                    logFile = new File(logDir, String.format("logs_dev_%s_%s.csv", format, num));
                }

                // The newest file is reused while it is under 500 KiB. For example, if _0 and _1
                // exist and _1 is 100 KiB, the log is appended to _1; at 600 KiB, _2 is created
                // instead.
                if (null != lastMinFile && lastMinFile.length() < 500 * 1024) {
                    logFile = lastMinFile;
                }

                FileWriter fw = null;
                // Opened in append mode, so saves on the same day add to the same file. On
                // IOException the writer is closed and failure is reported.
                try {
                    // 执行追加操作
                    fw = new FileWriter(logFile, true);
                    fw.append(content);
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                    if (fw != null) {
                        try {
                            fw.flush();
                            fw.close();
                        } catch (IOException el) {
                        }
                    }
                    if (callback != null) {
                        callback.sendFailureMessage(new BleError("log file write error"));
                    }
                    return;
                }
                if (callback != null) {
                    // Reports the directory, not the file that was written.
                    callback.sendSuccessMessage(logPath);
                }
            }
        });
    }
}
