/*
 * Writes log messages to dated CSV files away from the caller's thread. log only queues the
 * message on a handler. WriteHandler, running on that handler's looper, picks the current file,
 * pruning old files along the way, then appends the message.
 */
package com.ralvalia.groot.lib.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.orhanobut.logger.LogStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GrootDiskLogStrategy implements LogStrategy {

    public final Handler handler;

    public GrootDiskLogStrategy(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void log(int priority, String tag, String message) {
        // The priority rides in what, which WriteHandler never reads, and the tag is dropped, so
        // only the message text reaches the file.
        handler.sendMessage(handler.obtainMessage(priority, message));
    }

    public static class WriteHandler extends Handler {

        public final String logDir;
        public final int maxFileSize;
        public Date lastDate = new Date();
        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

        public WriteHandler(Looper looper, String logDir, int maxFileSize) {
            super(looper);
            this.logDir = logDir;
            this.maxFileSize = maxFileSize;
        }

        /**
         * Runs for every message, so pruning and file probing happen on each write. Files named
         * logs_app_<day>_<n>.csv are probed from n = 0 upward, and the highest existing one is
         * reused until it reaches maxFileSize bytes. Example with a max of 1000: if _0 and _1
         * exist and _1 holds 900 bytes, _1 is returned; at 1000 bytes the new _2 is returned. If
         * none exist, _0 is returned and the writer creates it.
         */
        public final File resolveLogFile(String logDir) {
            final long now = System.currentTimeMillis();
            lastDate.setTime(now);
            String today = dateFormat.format(lastDate);

            File dir = new File(logDir);
            if (dir.isDirectory()) {
                // delete app log files older than three days
                File[] files = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Only names whose second underscore-separated field is app and whose
                        // third parses as yyyy.MM.dd are candidates. All others, including names
                        // with unparsable dates, are kept.
                        if (!filename.endsWith(".csv")) {
                            return false;
                        }
                        try {
                            String[] args = filename.split("_");
                            if (args.length < 3 || !args[1].equalsIgnoreCase("app")) {
                                return false;
                            }
                            String date = args[2];
                            long dayStart = dateFormat.parse(date).getTime();
                            // dayStart is midnight of the file's date. So a file stamped three
                            // days before today is deleted once today has begun, while one from
                            // two days back is kept.
                            return now - dayStart > DateUtils.DAY_IN_MILLIS * 3;
                        } catch (ParseException e) {
                            return false;
                        }
                    }
                });

                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }

            } else {
                // A missing directory is created, and nothing is pruned on that pass.
                dir.mkdirs();
            }

            int i = 0;
            File availableFile = new File(dir, String.format("logs_app_%s_%s.csv", today, i));
            File lastFile = null;
            while (availableFile.exists()) {
                i++;
                lastFile = availableFile;
                availableFile = new File(dir, String.format("logs_app_%s_%s.csv", today, i));
            }

            if (lastFile != null) {
                if (lastFile.length() >= maxFileSize) {
                    return availableFile;
                }
                return lastFile;
            }
            return availableFile;
        }

        public final void writeLine(FileWriter fileWriter, String line)
                throws IOException {
            // Appends the text as is with no separator, so each message must carry its own line
            // ending.
            fileWriter.append(line);
        }

        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;

            File logFile = resolveLogFile(logDir);

            FileWriter fileWriter = null;
            try {
                // Opens in append mode and closes on every message, so no handle stays open
                // between writes. On an IOException the message is lost and the close is retried
                // quietly.
                fileWriter = new FileWriter(logFile, true);
                writeLine(fileWriter, message);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                if (fileWriter != null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e1) {
                        /* fail */
                    }
                }
            }
        }
    }
}
