/*
 * Pulls a log from a connected band over BLE and appends it to a dated CSV file on disk.
 * startDevLog sends a start request, and the reply's total says how many packets to expect.
 * Incoming APP_LOG_DATA commands are collected by sequence number into a map while a 5-second
 * timer is re-armed after each packet. When the map reaches the total, or the timer fires with
 * partial data, saveLogs joins the chunks in sequence order on a worker thread and writes them to
 * the file picked by resolveLogFile, which also prunes old device log files.
 */
package com.ralvalia.groot.device.band.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDevLog;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.device.model.DeviceLogData;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.ble.device.BleDevice;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.ralvalia.groot.lib.log.GrootDiskFormatStrategy;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import groot.device.DeviceCommandHelper;

/**
 * Singleton that owns one worker looper; every saveLogs write is posted to it, so writes run off
 * the caller's thread and one after another.
 */
public class DevLogManager {

    /**
     * Reported when the device's start reply gives a total of zero or less, with code -1.
     */
    public class EmptyLogError extends Error {
        public EmptyLogError() {
            super(-1, "empty log");
        }
    }

    public static final Object lock = new Object();
    public static DevLogManager instance;
    public Handler handler;

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * racing threads from both constructing one.
     */
    public static DevLogManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DevLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the worker thread and binds handler to its looper, so runnables posted by saveLogs
     * run there.
     */
    public DevLogManager() {
        MessageHandlerThread thread = new MessageHandlerThread("DevLogManager-worker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns the file to append to, named logs_dev_<date>_<n>.csv, after deleting dated device
     * logs older than three days. For example, if indexes 0 and 1 exist for today and 1 holds
     * 300,000 bytes, it returns index 1; if 1 holds 600,000 bytes, it returns a new index 2.
     */
    public final File resolveLogFile(String basePath) {
        File file = null;
        Date d = new Date();
        // The same now value stamps today's name and measures file age in the filter below.
        long now = System.currentTimeMillis();
        d.setTime(now);
        // One formatter both formats today's name and parses dates out of existing names, so the
        // two always use the same pattern.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        String dateStr = formatter.format(d);
        File logDir = new File(basePath);
        if (logDir.isDirectory()) {
            // delete device log files older than three days
            File[] outDateFiles = logDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".csv")) {
                        // Only names whose second underscore-separated part is dev count as device
                        // logs; the third part is read as the date.
                        String[] sp = name.split("_");
                        if (sp[1].equalsIgnoreCase("dev")) {
                            final String dateStr = sp[2];
                            try {
                                // The parsed date is midnight of the file's day, so a file is
                                // deleted once now is more than 72 hours past that midnight; names
                                // whose date fails to parse are kept.
                                final long ll = formatter.parse(dateStr).getTime();
                                return now - ll > TimeUnit.DAYS.toMillis(3);
                            } catch (ParseException e) {
                            }
                        }
                    }
                    return false;
                }
            });
            // listFiles returns null when the directory cannot be read, in which case nothing is
            // deleted.
            if (outDateFiles != null) {
                for (File outDateFile : outDateFiles) {
                    outDateFile.delete();
                }
            }
        } else {
            // Creates the directory so the file returned below can be written.
            logDir.mkdirs();
        }
        // Walks indexes from 0 until one is unused; file ends up as the highest existing index, or
        // null if today has none.
        int idx = 0;
        File retFile = new File(logDir, String.format("logs_dev_%s_%s.csv", dateStr, idx++));
        while (retFile.exists()) {
            file = retFile;
            retFile = new File(logDir, String.format("logs_dev_%s_%s.csv", dateStr, idx++));
        }
        // keep appending to the latest existing file until it is full
        if (file != null) {
            // Below 512,000 bytes the newest existing file keeps growing; at or above it, the
            // unused index found above starts a new file.
            if (file.length() < 512 * 1000) {
                retFile = file;
            }
        }
        return retFile;
    }

    /**
     * Fails early, without sending anything, if the device is null or not logged in. The callback
     * may be null at every step, and receives failure, progress as a 0–1 fraction, or success with
     * null.
     */
    public void startDevLog(BleDevice device, final AsyncCallback<Integer, Error> callback) {
        Logger.logInfo("groot-ble", "BleApi.startLogStart");
        if (device == null) {
            if (callback != null) {
                callback.sendFailureMessage(new Error("DataUploadManager.startSyncData device is null"));
            }
            return;
        }
        if (!device.isLogin()) {
            Logger.logInfo("groot-wear", "DataUploadManager.startSyncData device not login");
            if (callback != null) {
                callback.sendFailureMessage(new Error(-1, "device not login"));
            }
            return;
        }
        // The parser decodes the device's reply bytes into a start result carrying total and
        // sessionId.
        PbApi.sendRequest(device.getBleManager(), PBRbp.CMD.DEV_LOG_START, null, Crypto.CRYPTO.RC4, 20000L, new PbApiParser<PBDevLog.DevLogStartResult>() {
            @Override
            public PBDevLog.DevLogStartResult parse(ByteString byteString) throws InvalidProtocolBufferException {
                return PBDevLog.DevLogStartResult.parseFrom(byteString);
            }
        }, new AsyncCallback<PBDevLog.DevLogStartResult, Error>() {
            @Override
            public void onFailure(Error e) {
                if (callback != null) {
                    callback.sendFailureMessage(e);
                }
            }

            @Override
            public void onSuccess(final PBDevLog.DevLogStartResult result) {
                int total = result.getTotal();
                // A zero or negative total ends here with EmptyLogError; no listener or timer is
                // set up.
                if (total <= 0) {
                    if (callback != null) {
                        callback.sendFailureMessage(new EmptyLogError());
                    }
                } else {
                    Logger.logInfo("groot-dev-log", "BleApi.startLogStart onSuccess log.sessionId" + result.getSessionId());
                    // Keyed by packet sn, so a resent packet with the same sn overwrites its entry
                    // instead of counting twice toward total.
                    final HashMap<Integer, byte[]> dataMap = new HashMap<>();
                    // fires when no further log packet arrives in time
                    final Handler syncOutTimeHandler = new Handler(Looper.myLooper()) {
                        @Override
                        public void dispatchMessage(Message msg) {
                            if (msg.what == 1) {
                                // Clears any other pending timeout for the same listener so it
                                // cannot fire a second time.
                                removeMessages(1, msg.obj);
                                // Partial data is still written, but the caller is told timeout
                                // whether or not the save succeeds; with no data at all the
                                // timeout is reported at once.
                                if (dataMap.entrySet().size() > 0) {
                                    saveLogs(dataMap, new AsyncCallback<Void, Error>() {
                                        @Override
                                        public void onFailure(Error e) {
                                            if (callback != null) {
                                                callback.sendFailureMessage(new Error(-1, "timeout"));
                                            }
                                        }

                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            if (callback != null) {
                                                callback.sendFailureMessage(new Error(-1, "timeout"));
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.sendFailureMessage(new Error(-1, "timeout"));
                                    }
                                }
                            }
                        }
                    };
                    // Without a device service, no listener or timer is set up and the callback is
                    // not called again.
                    DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
                    if (deviceService != null) {
                        OnDeviceCommandListener listener = new OnDeviceCommandListener() {
                            @Override
                            public void onDisconnected() {
                                DeviceCommandHelper.registerCommandListener(this);
                            }

                            @Override
                            public void onReceive(DeviceCmd cmd, Object t, AsyncCallback<?, Error> responseCallback) {
                                if (cmd == DeviceCmd.APP_LOG_DATA) {
                                    DeviceLogData logData = (DeviceLogData) t;
                                    // A packet is accepted only while this listener's timeout is
                                    // pending. After the timer fires, or after the last packet
                                    // (which posts no new timer), later packets are ignored and
                                    // not acknowledged.
                                    if (syncOutTimeHandler.hasMessages(1, this)) {
                                        syncOutTimeHandler.removeMessages(1, this);
                                        dataMap.put(logData.getSn(), logData.getContent());
                                        Logger.logInfo("groot-dev-log", "DevLogData logData.sn:" + dataMap.size() + " logStart.total:" + total);
                                        // Done once the count of distinct sn values reaches total.
                                        // For example, with total 4 the fourth distinct sn
                                        // triggers the save and then success.
                                        if (dataMap.entrySet().size() >= total) {
                                            saveLogs(dataMap, new AsyncCallback<Void, Error>() {
                                                @Override
                                                public void onFailure(Error e) {
                                                    if (callback != null) {
                                                        callback.sendFailureMessage(e);
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    if (callback != null) {
                                                        callback.sendSuccessMessage(null);
                                                    }

                                                }
                                            });
                                        } else {
                                            // Progress is distinct packets over total, cast to
                                            // float so 3 of 4 gives 0.75 rather than integer 0.
                                            int p = dataMap.entrySet().size();
                                            if (callback != null) {
                                                callback.sendProgressMessage(p / (float) total);
                                            }
                                            // Re-arms the timeout: the next packet must arrive
                                            // within 5,000 ms.
                                            syncOutTimeHandler.sendMessageDelayed(Message.obtain(syncOutTimeHandler, 1, this), DateUtils.SECOND_IN_MILLIS * 5);
                                        }
                                        // Acknowledges each accepted packet back to the sender.
                                        if (responseCallback != null) {
                                            responseCallback.sendSuccessMessage(null);
                                        }
                                    }
                                }
                            }
                        };
                        deviceService.addCommandListener(listener);
                        // First timeout armed right after registering, so the first packet must
                        // also come within 5 seconds.
                        syncOutTimeHandler.sendMessageDelayed(Message.obtain(syncOutTimeHandler, 1, listener), DateUtils.SECOND_IN_MILLIS * 5);
                    }
                }
            }
        });
    }

    /**
     * Runs on the worker thread: joins the map's chunks in ascending sn order and appends the text
     * to the current log file. It reports success even when there is nothing to write.
     */
    public final void saveLogs(final HashMap<Integer, byte[]> map, final AsyncCallback<Void, Error> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                byte[] finalBytes = null;
                List<Map.Entry<Integer, byte[]>> list = new ArrayList<Map.Entry<Integer, byte[]>>(map.entrySet());
                // Sorts by sn so the chunks join in sequence order; for example, keys 2, 0, 1 are
                // joined as 0, 1, 2.
                Collections.sort(list, new Comparator<Map.Entry<Integer, byte[]>>() {
                    public int compare(Map.Entry<Integer, byte[]> o1, Map.Entry<Integer, byte[]> o2) {
                        return o1.getKey() - o2.getKey();
                    }
                });
                for (Iterator<Map.Entry<Integer, byte[]>> iterator = list.iterator(); iterator.hasNext(); ) {
                    Map.Entry<Integer, byte[]> entry = iterator.next();
                    // The first chunk starts the buffer; each later chunk is appended with
                    // ByteUtil.concat.
                    if (ByteUtil.isEmpty(finalBytes)) {
                        finalBytes = entry.getValue();
                    } else {
                        finalBytes = ByteUtil.concat(finalBytes, entry.getValue());
                    }
                }
                Logger.logInfo("groot-dev-log", "onReceive finalBytes.length:" + (finalBytes == null ? 0 : finalBytes.length));
                if (!ByteUtil.isEmpty(finalBytes)) {
                    // Bytes become text with the platform default charset, which FileWriter also
                    // uses when writing.
                    String content = new String(finalBytes);
                    // The file is chosen, and old logs pruned, at write time on the worker thread.
                    File f = resolveLogFile(GrootDiskFormatStrategy.getLogDirPath(AppRuntime.application));
                    FileWriter fw = null;
                    try {
                        // Append mode keeps earlier content in a file that resolveLogFile is still
                        // filling.
                        fw = new FileWriter(f, true);
                        fw.append(content);
                        fw.flush();
                        fw.close();
                    } catch (IOException writeError) {
                        if (fw != null) {
                            try {
                                fw.flush();
                                fw.close();
                            } catch (IOException closeError) {
                            }
                        }
                        if (callback != null) {
                            callback.sendFailureMessage(new Error(-1, "write log failed"));
                        }
                        return;
                    }
                }

                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }
        });
    }
}
