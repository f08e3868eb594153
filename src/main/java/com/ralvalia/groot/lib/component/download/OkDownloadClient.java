/*
 * Downloads a batch of DownloadInfo entries one after another over OkHttp. Each body is written to
 * its local path, and listeners hear about start, whole-batch percent progress, completion,
 * failure and cancel through the global UI handler. start filters and queues entries, then
 * fetchTotalSize settles the byte total before downloadNext pops the queue. downloadFile enqueues
 * the request, and its response callback runs writeResponseToFile, which chains back to
 * downloadNext, so files download strictly in sequence. The fields are shared between the caller's
 * thread, the thread pool and OkHttp's callback threads, and cancel() only raises a flag and
 * cancels the current call, which the write loop and downloadNext then observe.
 */
package com.ralvalia.groot.lib.component.download;

import android.text.TextUtils;

import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.thread.ThreadPool;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.component.download.model.DownloadInfo;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkDownloadClient {

    /**
     * Call for the file now in flight, replaced on each downloadFile; cancel() acts on this one
     * only.
     */
    public Call currentCall;
    public OkHttpClient httpClient;
    /**
     * Set by cancel() and cleared only when start's total-size step finds work to do; checked per
     * chunk in the write loop and before each dequeue.
     */
    public boolean cancelled;
    /**
     * Entry whose response is being written; set by downloadFile before the request is enqueued so
     * writeResponseToFile knows the target path and md5.
     */
    public DownloadInfo currentInfo;
    /**
     * Byte total for the whole batch and the denominator for progress; volatile because
     * fetchTotalSize adds to it on a pool thread while the write loop reads it on another.
     */
    public volatile long totalSize;
    /**
     * Bytes written across all files of the current run, not per file, so progress covers the
     * batch; reset by start.
     */
    public long downloadedBytes;
    public List<OnDownloadListener> listeners = new ArrayList<>();
    /**
     * True while the queue is being worked; start cancels a running batch when it sees this set.
     */
    public boolean downloading;
    /**
     * Entries still to fetch, in the order start accepted them; downloadNext polls one at a time.
     */
    public Queue<DownloadInfo> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Last whole percent sent to listeners, so a progress event goes out only when the value rises
     * by at least one.
     */
    public int lastProgress;

    public OkDownloadClient() {
        // Connection failures are retried by OkHttp, and each of connect, read and write gives up
        // after 15 seconds.
        httpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public void addListener(OnDownloadListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry and it is
        // called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void cancel() {
        Logger.logInfo("groot-download", "okHttpClient.cancel");
        // The flag is set even with no call in flight, so a later downloadNext reports failure
        // instead of continuing, until start clears it again.
        cancelled = true;
        if (currentCall != null) {
            // Canceling an OkHttp call makes a pending enqueue end in onFailure or a body read
            // throw, so listeners may see onFailure as well as onCancel.
            currentCall.cancel();
            // onCancel is posted only when a call has been created; before the first downloadFile
            // nothing is reported.
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (OnDownloadListener listener : listeners) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }
            });
        }
    }

    public final void fetchTotalSize(AsyncCallback<Long, Error> fetchCallback) {
        // A positive total from the entries' declared sizes is used as is, and the HEAD requests
        // are skipped entirely.
        if (totalSize > 0) {
            if (fetchCallback != null) {
                fetchCallback.sendSuccessMessage(totalSize);
            }
        } else {
            ThreadPool.get().submit(new Runnable() {
                @Override
                public void run() {
                    // Reached only when the declared sizes sum to zero; each queued entry gets a
                    // synchronous HEAD on this pool thread, e.g. Content-Length 1000 and 500 give
                    // totalSize 1500.
                    for (DownloadInfo info : pendingQueue) {
                        Request request = new Request.Builder()
                                .url(info.getUrl())
                                .head()
                                .build();
                        try {
                            Response headResponse = httpClient.newCall(request).execute();
                            String size = headResponse.header("Content-Length");
                            headResponse.close();
                            if (!TextUtils.isEmpty(size)) {
                                // A missing or empty Content-Length adds nothing, leaving that
                                // file out of the progress denominator.
                                totalSize += Long.parseLong(size);
                            }
                        } catch (IOException e) {
                            // An I/O error on one HEAD is only printed; the loop moves on and the
                            // callback still reports success with the partial sum.
                            e.printStackTrace();
                        }
                    }
                    if (fetchCallback != null) {
                        fetchCallback.sendSuccessMessage(totalSize);
                    }
                }
            });
        }
    }

    public final void downloadNext() {
        // After cancel() the remaining queue is left untouched and the run ends as a failure, not
        // a completion.
        if (cancelled) {
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (OnDownloadListener listener : listeners) {
                        if (listener != null) {
                            listener.onFailure(new Error("cancel download"));
                        }
                    }
                }
            });
        } else {
            DownloadInfo info = pendingQueue.poll();
            // An empty queue or a non-http URL both end the run with onComplete; in the second
            // case any entries behind it stay queued.
            if (info != null && info.getUrl().startsWith("http")) {
                downloadFile(info);
            } else {
                Logger.logInfo("groot-download", "OkDownloadClient download is finished");
                downloading = false;
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnDownloadListener listener : listeners) {
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the batch from downloads and starts it; returns this at once, since all transfer
     * work happens asynchronously.
     */
    public OkDownloadClient start(List<DownloadInfo> downloads, boolean overwrite) {
        // A running batch is canceled first, which posts onCancel if a call exists.
        if (downloading) {
            downloading = false;
            cancel();
        }

        // Counters restart at zero for the new batch; pendingQueue is not cleared here, so entries
        // left from an earlier run stay ahead of the new ones.
        lastProgress = 0;
        totalSize = 0;
        downloadedBytes = 0;
        for (DownloadInfo downloadInfo : downloads) {
            // Null entries and entries without an http-prefixed URL are dropped without notice.
            if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getUrl())
                    && downloadInfo.getUrl().startsWith("http")) {
                if (TextUtils.isEmpty(downloadInfo.getLocalPath())) {
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnDownloadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onFailure(new Error("downloadInfo.getLocalPath is null"));
                                }
                            }
                        }
                    });
                    // A missing local path aborts the whole start: entries queued earlier in this
                    // loop stay in pendingQueue and no total-size fetch or download begins.
                    return this;
                }

                File file = new File(downloadInfo.getLocalPath());
                if (file.exists()) {
                    // With overwrite, an existing file is removed and refetched whatever its md5.
                    if (overwrite) {
                        file.delete();
                    } else {
                        // 文件已存在（且 md5 一致）则跳过，不需要下载
                        if (!TextUtils.isEmpty(downloadInfo.getMd5())) {
                            // A file whose md5 differs, or cannot be computed, falls through and
                            // is queued for download.
                            String md5 = FileUtil.getFileMD5(file);
                            if (md5 != null && md5.equalsIgnoreCase(downloadInfo.getMd5())) {
                                continue;
                            }
                        } else {
                            // With no md5 to compare, an existing file counts as complete.
                            continue;
                        }
                    }
                }

                Logger.logInfo("groot-download", "OkDownloadClient url:" + downloadInfo.getUrl());
                Logger.logInfo("groot-download", "OkDownloadClient size:" + downloadInfo.getSize());
                // Declared sizes are summed; if the sum stays 0, fetchTotalSize falls back to HEAD
                // requests.
                totalSize += downloadInfo.getSize();
                pendingQueue.add(downloadInfo);
            }
        }

        fetchTotalSize(new AsyncCallback<Long, Error>() {
            @Override
            public void onSuccess(Long totalSize) {
                Logger.logInfo("groot-download", "OkDownloadClient.start getTotalSize totalSize=" + totalSize);
                // cancelled is cleared only on this path, so a start that queues nothing keeps an
                // earlier cancel in effect.
                if (!pendingQueue.isEmpty()) {
                    cancelled = false;
                    downloading = true;
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnDownloadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onStart();
                                }
                            }
                        }
                    });
                    // Runs without waiting for the posted onStart.
                    downloadNext();
                } else {
                    Logger.logInfo("groot-download", "OkDownloadClient.start files all exist and no need download");
                    downloading = false;
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnDownloadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final Error error) {
                Logger.logError("groot-download", "OkDownloadClient.start getTotalSize onFailure:" + error);
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnDownloadListener listener : listeners) {
                            if (listener != null) {
                                listener.onFailure(error);
                            }
                        }
                    }
                });
            }
        });
        return this;
    }

    /**
     * Sends a GET for one entry asynchronously; the success path continues the chain through
     * writeResponseToFile, while failure paths post onFailure and do not call downloadNext, so the
     * rest of the queue waits.
     */
    public final void downloadFile(final DownloadInfo downloadInfo) {
        this.currentInfo = downloadInfo;
        Request request = new Request.Builder()
                .url(downloadInfo.getUrl())
                .build();
        currentCall = httpClient.newCall(request);
        currentCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Logger.logInfo("groot-download", "okHttpClient onFailure:" + e.getMessage());
                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnDownloadListener listener : listeners) {
                            if (listener != null) {
                                listener.onFailure(new Error(e.getMessage()));
                            }
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // The body is streamed on OkHttp's callback thread, which then starts the next
                    // file.
                    writeResponseToFile(response);
                } else {
                    final int code = response.code();
                    // Closing releases the connection; downloading is reset so a later start does
                    // not cancel first.
                    response.close();
                    downloading = false;
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnDownloadListener listener : listeners) {
                                if (listener != null) {
                                    listener.onFailure(new Error("download failed, http code " + code));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Streams the response into currentInfo's local path, checks the md5 if one is given, then
     * hands over to downloadNext; any exception, including an md5 mismatch, posts onFailure and
     * stops the chain, and the finally block closes both streams whatever happens.
     */
    public final void writeResponseToFile(final Response responseBody) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            if (responseBody.body() != null) {
                inputStream = responseBody.body().byteStream();

                File file = new File(currentInfo.getLocalPath());
                // mkdirs makes the whole path, including a directory at the file's own name; the
                // delete below removes that empty entry or an older file, leaving the parent
                // directories for the stream.
                file.mkdirs();
                if (file.exists()) {
                    file.delete();
                }
                outputStream = new FileOutputStream(file);

                byte[] buffer = new byte[4096];
                int len;
                // Reads in 4096-byte chunks; each chunk is written and counted before the cancel
                // check, so a cancel stops at most one chunk late.
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    downloadedBytes += len;
                    if (cancelled) break;
                    if (totalSize > 0) {
                        // Example: totalSize 2,000,000 and downloadedBytes 30,000 give 1.5,
                        // truncated to 1; with lastProgress 0 this posts 1.
                        int progress = (int) (100f * downloadedBytes / totalSize);
                        if (progress - lastProgress >= 1) {
                            lastProgress = progress;
                            // The runnable reads lastProgress when it runs, so listeners get the
                            // newest value rather than the one at posting time.
                            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    for (OnDownloadListener listener : listeners) {
                                        if (listener != null) {
                                            listener.onProgress(lastProgress);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                outputStream.flush();
                // Closed before hashing so the md5 is computed over the complete file; the second
                // close in finally then has no effect.
                outputStream.close();

                // Skipped after a cancel, since the file is partial and downloadNext will report
                // the cancel as a failure.
                if (!cancelled && !TextUtils.isEmpty(currentInfo.getMd5())) {
                    String md5 = FileUtil.getFileMD5(file);
                    if (md5 == null || !md5.equalsIgnoreCase(currentInfo.getMd5())) {
                        // A mismatching file is removed, so a later start finds no file and queues
                        // it again.
                        file.delete();
                        throw new IOException("md5 mismatch: " + currentInfo.getLocalPath());
                    }
                }
            }
            // Also reached when body() returns null, with nothing written for that entry.
            downloadNext();
        } catch (final Exception e) {
            // Reached for read or write errors and the md5 mismatch; downloadNext is not called,
            // so remaining entries stay queued and downloading stays set.
            e.printStackTrace();
            GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (OnDownloadListener listener : listeners) {
                        if (listener != null) {
                            listener.onFailure(new Error(e.getMessage()));
                        }
                    }
                }
            });
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
