/*
 * Uploads a list of byte arrays of one data type to the server in packs, working on a pool thread.
 * Each entry is Base64-encoded and added to the current pack. Once the pack's encoded length
 * reaches the limit, or the last entry is reached, the pack is posted to the global worker handler
 * for upload, and the pool thread blocks until the upload callback signals completion. Calls are
 * serialized by the shared upload lock. The caller's callback gets one failure for no network, an
 * empty list or a failed pack, or a success once every index has been uploaded.
 */
package com.ralvalia.groot.device.manager;

import com.ralvalia.groot.device.model.api.DeviceModuleApi;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.crypto.Base64Coder;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.thread.ThreadPool;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DataUploadManager {

    /**
     * Created lazily by getInstance, using double-checked locking on instanceLock.
     */
    public static DataUploadManager instance;

    public static final Object instanceLock = new Object();
    /**
     * Held for the whole upload body, so concurrent uploadDataToServer calls run one after
     * another.
     */
    public static final Object uploadLock = new Object();

    public static Object getUploadLock() {
        return uploadLock;
    }

    public static DataUploadManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new DataUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once because all work runs in a ThreadPool task. dataList must not be null, and
     * callback may be null.
     */
    public void uploadDataToServer(int dataType, List<byte[]> dataList, AsyncCallback<Void, Error> callback) {
        ThreadPool.get().submit(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo("DataUploadManager", "DataUploadManager.uploadDataToServer");
                boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(AppRuntime.application);
                // Checked before taking the upload lock, so a network failure is reported without
                // waiting behind other uploads.
                if (!isNetworkAvailable) {
                    if(callback != null) {
                        //同步失败
                        callback.sendFailureMessage(new Error("network error"));
                    }

                    return;
                }

                synchronized (getUploadLock()) {
                    if (dataList.isEmpty()) {
                        if(callback != null) {
                            //同步失败
                            callback.sendFailureMessage(new Error("data error"));
                        }

                        return;
                    }

                    // Collects the indices of entries whose pack was uploaded; its size is
                    // compared with dataList's size at the end to decide success.
                    List<Integer> index2d = new ArrayList<>();
                    final Object waitLock = new Object();
                    // wrapper holds the outcome of the current pack and finished tells the waiting
                    // thread that the callback has run; both are reset before each pack.
                    final BooleanWrapper wrapper = new BooleanWrapper();
                    final BooleanWrapper finished = new BooleanWrapper();

                    List<Integer> index = new ArrayList<>();
                    List<String> data = new ArrayList<>();

                    int dataLen = 0;
                    int dataSize = dataList.size();
                    for (int i = 0; i < dataSize; i++) {
                        byte[] dataByte = dataList.get(i);

                        index.add(i);
                        String message = Base64Coder.encode(dataByte);
                        data.add(message);
                        dataLen += message.length();
                        // upload in packs of up to 50 MB of encoded data
                        if (52428800 <= dataLen || i == dataSize - 1) {
                            wrapper.success = false;
                            finished.success = false;
                            // The upload request is issued on the global worker handler while this
                            // pool thread waits below for its callback.
                            GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceModuleApi.uploadDeviceData(dataType, data, new AsyncCallback<RestResult<Boolean>, Error>() {
                                        @Override
                                        public void onFailure(Error error) {
                                            Logger.logError("DataUploadManager", "DataUploadManager.uploadDataToServer onFailure:" + error);
                                            wrapper.success = false;
                                            // finished is set and notified under waitLock, so the
                                            // waiter cannot miss the signal between its check and
                                            // its wait.
                                            synchronized (waitLock) {
                                                finished.success = true;
                                                waitLock.notify();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(RestResult<Boolean> result) {
                                            Logger.logInfo("DataUploadManager", "DataUploadManager.uploadDataToServer onSuccess:" + result);
                                            // A success response counts only when its result is
                                            // Boolean.TRUE; a null or false result fails the pack.
                                            wrapper.success = Boolean.TRUE.equals(result.getResult());
                                            synchronized (waitLock) {
                                                finished.success = true;
                                                waitLock.notify();
                                            }
                                        }
                                    });
                                }
                            });

                            synchronized (waitLock) {
                                try {
                                    // The loop absorbs spurious wakeups. An interrupt ends the
                                    // wait early, and the pack is then judged by whatever wrapper
                                    // holds, normally false.
                                    while (!finished.success) {
                                        waitLock.wait();
                                    }
                                } catch (InterruptedException e) { }
                            }

                            if (!wrapper.success) {
                                Logger.logError("DataUploadManager", "DataUploadManager.uploadDataToServer upload fail");
                                if(callback != null) {
                                    //同步失败
                                    callback.sendFailureMessage(new Error("upload fail"));
                                }

                                // Stops at the first failed pack. Later entries are not uploaded,
                                // and index2d stays short, so no success is sent.
                                break;
                            }

                            index2d.addAll(index);
                            Logger.logInfo("DataUploadManager", "DataUploadManager.uploadDataToServer upload success:" + index2d.size());
                            // Resetting the pack state makes the next pack start from the
                            // following entry.
                            index.clear();
                            data.clear();
                            dataLen = 0;
                        }
                    }

                    // True only when every index was uploaded; after a break it is false, so only
                    // the earlier failure is reported.
                    if(index2d.size() == dataList.size()) {
                        Logger.logInfo("DataUploadManager", "DataUploadManager.uploadDataToServer delete file:" + index2d.size());

                        if(callback != null) {
                            //同步成功
                            callback.sendSuccessMessage(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Mutable holder that lets the anonymous callbacks change flags the enclosing method reads,
     * which effectively final locals cannot do.
     */
    public static class BooleanWrapper {
        public boolean success;

        BooleanWrapper() {}
    }
}
