/*
 * Formats each log call into one csv line and broadcasts it, then hands it to the disk strategy,
 * whose handler runs on its own thread. Instances come only from Builder. Builder starts the
 * thread before asking for its looper, then builds the write handler with the log folder and size
 * limit.
 */
package com.ralvalia.groot.lib.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;
import com.ralvalia.groot.lib.log.util.GrootLogStorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each log line as "time,level,tag,message" to the day's csv file in the log folder,
 * through GrootDiskLogStrategy on a thread of its own, and sends it as a local broadcast
 * (com.ralvalia.groot.action_log, extra "log") for the developer page's live log.
 */
public class GrootDiskFormatStrategy implements FormatStrategy {
    /**
     * 500 KiB (512000 bytes), passed to the write handler as its file size limit.
     */
    private static final int MAX_FILE_SIZE = 500 * 1024;

    private final LogStrategy logStrategy;
    private final LocalBroadcastManager broadcasts;
    /**
     * SimpleDateFormat keeps mutable state. log locks on it because log may be called from several
     * threads.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.US);

    private GrootDiskFormatStrategy(LogStrategy logStrategy, Context context) {
        this.logStrategy = logStrategy;
        this.broadcasts = LocalBroadcastManager.getInstance(context);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The folder the app's log files are written to.
     */
    public static String getLogDirPath(Context context) {
        return GrootLogStorageUtil.getStoragePath(context) + File.separator + "logs";
    }

    @Override
    public void log(int priority, String tag, String message) {
        String time;
        synchronized (timeFormat) {
            time = timeFormat.format(new Date());
        }
        // Log.WARN with tag "Ble" and message "scan" gives "<time>,W,Ble,scan".
        String line = time + "," + level(priority) + "," + tag + "," + message;
        // The broadcast goes out before the write is queued, and receivers get the line without a
        // trailing newline.
        broadcasts.sendBroadcast(new Intent("com.ralvalia.groot.action_log").putExtra("log", line));
        // The newline is added only for the file, so each call becomes one line of the csv.
        logStrategy.log(priority, tag, line + "\n");
    }

    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            // Any other priority, such as Log.ASSERT (7), is written as "A".
            default: return "A";
        }
    }

    public static final class Builder {
        public GrootDiskFormatStrategy build(Context context) {
            GrootLogMessageHandlerThread thread = new GrootLogMessageHandlerThread("groot-disk-log");
            // The thread must be started first; before that, getLooper has no looper to return.
            thread.start();
            GrootDiskLogStrategy.WriteHandler handler =
                    new GrootDiskLogStrategy.WriteHandler(thread.getLooper(), getLogDirPath(context), MAX_FILE_SIZE);
            return new GrootDiskFormatStrategy(new GrootDiskLogStrategy(handler), context);
        }
    }
}
