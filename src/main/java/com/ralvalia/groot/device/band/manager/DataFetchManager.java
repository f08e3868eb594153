/*
 * Pulls stored data packages from a logged-in band and hands them to a caller as a list of byte
 * arrays. startSyncData asks the device how many packages it has. Each package then arrives
 * through receiveData, which queues it onto a private worker thread; there it is written to its
 * own file in the upload directory, counted, and a 15-second timeout is re-armed. When the count
 * reaches the total, the worker reads every file in that directory back into memory and passes the
 * list on, and the directory is deleted once the caller reports a successful upload. A
 * synchronizing flag blocks overlapping runs and is cleared when a run ends and on connection
 * status changes.
 */
package com.ralvalia.groot.device.band.manager;

import android.os.Handler;
import android.os.Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBDataUpload;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.listener.OnDeviceDataFetchListener;
import com.ralvalia.groot.global.model.entity.DataUploadDomain;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.listener.OnGlobalStatusListener;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.lib.ble.device.BleDevice;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.listener.OnResultListener;
import com.ralvalia.groot.lib.common.storage.SDCard;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.FileUtil;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拉取设备数据
 */
public class DataFetchManager {

    /**
     * Created lazily by getInstance.
     */
    public static DataFetchManager instance = null;
    public static final Object instanceLock = new Object();
    /**
     * Static lock, so package writes in saveData and the directory read in fetchDataFiles never
     * overlap.
     */
    public static final Object fileLock = new Object();
    /**
     * Single thread behind workerHandler; package saving, counting and the timeout all run on it,
     * in order.
     */
    public final MessageHandlerThread workerThread;
    public final Handler workerHandler;
    public final String dataDir;
    /**
     * Replaced with a new empty list by each startSyncData call and filled by fetchDataFiles.
     */
    public List<byte[]> fetchedData;
    /**
     * Changed only on the worker thread, except for the reset to 0 when a run starts.
     */
    public int receivedPackageCount;
    /**
     * Package count reported by the device. While it is 0 or less, receiveData drops packages, and
     * a save failure sets it back to 0.
     */
    public int totalPackageCount;
    /**
     * The caller's listener for the current run; it is nulled after its first onSuccess or
     * onFailure, so it hears at most one outcome.
     */
    public OnDeviceDataFetchListener<List<byte[]>, com.ralvalia.groot.lib.common.error.Error> deviceDataFetchListener;
    public final Object stateLock = new Object();
    public boolean synchronizing = false;
    /**
     * Passed to the caller together with the data. Only a successful result deletes the whole
     * upload directory; a failure keeps the files for a later attempt.
     */
    public final OnResultListener uploadResultListener = new OnResultListener() {
        @Override
        public void onResult(boolean success) {
            Logger.logInfo("groot-wear", "DataFetchManager.onResultListener upload data onResult:" + success);
            if (success) {
                FileUtil.deleteDirectory(dataDir);
            }
        }
    };

    public DataFetchManager() {
        dataDir = SDCard.getContextFileDir(AppRuntime.application, "data_upload");
        FileUtil.createDirIfNotExists(dataDir);
        workerThread = new MessageHandlerThread("DataUploadManager-worker");
        workerThread.start();
        // Message 2 means all packages are in, or an upload was requested. Its handler first drops
        // every pending message and queued Runnable, including the timeout and any unprocessed
        // packages, and then reads the files. Message 3 is the per-package timeout and fails the
        // run.
        workerHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        Logger.logInfo("groot-wear", "DataUploadManager mWorkerHandler:MSG_UPLOAD_REMOTE");
                        removeCallbacksAndMessages(null);
                        fetchDataFiles();
                        break;
                    case 3:
                        Logger.logInfo("groot-wear", "DataUploadManager mWorkerHandler:MSG_UPLOAD_SINGLE_TIMEOUT");
                        removeMessages(3);
                        if (dataFetchListener != null) {
                            dataFetchListener.onFailure(new com.ralvalia.groot.lib.common.error.Error("upload data single package timeout"));
                        }
                        break;
                }
            }
        };
        DeviceService deviceService = ModuleManager.getInstance().getDeviceService();
        if (deviceService != null) {
            // Any connection status change ends a sync, so a dropped link cannot leave the flag
            // set and block the next startSyncData.
            deviceService.addGlobalStatusListener(new OnGlobalStatusListener() {
                @Override
                public void onFailure() {
                    setSynchronizing(false);
                }

                @Override
                public void onConnected() {
                    Logger.logInfo("groot-wear", "DataUploadManager onConnected");
                    setSynchronizing(false);
                }

                @Override
                public void onDisconnected() {
                    setSynchronizing(false);
                }
            });
        }
    }

    /**
     * Double-checked creation under instanceLock; the first call also starts the worker thread and
     * registers the status listener.
     */
    public static DataFetchManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new DataFetchManager();
                }
            }
        }
        return instance;
    }


    /**
     * Runs on the worker thread after message 2. Without network it fails at once and keeps the
     * files. Otherwise it reads every file in the directory, in the order listFiles returns,
     * including any left from an earlier run that was not deleted.
     */
    public final void fetchDataFiles() {
        if (!NetworkUtil.isNetworkAvailable(AppRuntime.application)) {
            if (dataFetchListener != null) {
                dataFetchListener.onFailure(new com.ralvalia.groot.lib.common.error.Error("network is unavailable"));
            }
            return;
        }
        synchronized (fileLock) {
            File f = new File(dataDir);
            File[] fileArray = f.listFiles();
            if (fileArray != null && fileArray.length > 0) {
                Logger.logInfo("groot-wear", "DataFetchManager.fetchDataSuccess files:" + fileArray.length);
                for (File file : fileArray) {
                    byte[] bytes = FileUtil.readBytes(file.getAbsolutePath());
                    fetchedData.add(bytes);
                }
                if (dataFetchListener != null) {
                    // The counter is reset, progress is reported as complete, and the list goes to
                    // the caller along with the listener that deletes the directory.
                    receivedPackageCount = 0;
                    dataFetchListener.onProgress(1f);
                    dataFetchListener.onSuccess(fetchedData, uploadResultListener);
                }
            } else {
                Logger.logInfo("groot-wear", "DataFetchManager.fetchDataSuccess files is empty");
                if (dataFetchListener != null) {
                    dataFetchListener.onFailure(new com.ralvalia.groot.lib.common.error.Error( "upload files is empty"));
                }

            }
        }
    }

    /**
     * Internal relay between the worker and the caller. Each final outcome clears synchronizing,
     * forwards to deviceDataFetchListener and then nulls it, so a late timeout or a second outcome
     * is only logged.
     */
    public final OnDeviceDataFetchListener<List<byte[]>, com.ralvalia.groot.lib.common.error.Error> dataFetchListener = new OnDeviceDataFetchListener<List<byte[]>, com.ralvalia.groot.lib.common.error.Error>() {
        @Override
        public void onStart(int totalPackage) {
            if (deviceDataFetchListener != null) {
                deviceDataFetchListener.onStart(totalPackage);
            }
        }

        @Override
        public void onProgress(float progress) {
            if (deviceDataFetchListener != null) {
                deviceDataFetchListener.onProgress(progress);
            }
        }

        @Override
        public void onSuccess(List<byte[]> success, OnResultListener onResultListener) {
            setSynchronizing(false);
            if (deviceDataFetchListener != null) {
                deviceDataFetchListener.onSuccess(success, onResultListener);
                deviceDataFetchListener = null;
            } else {
                Logger.logInfo("groot-wear", "dataFetchListener onSuccess deviceDataFetchListener is call already");
            }
        }

        @Override
        public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
            setSynchronizing(false);
            if (deviceDataFetchListener != null) {
                deviceDataFetchListener.onFailure(error);
                deviceDataFetchListener = null;
            } else {
                Logger.logError("groot-wear", "dataFetchListener onFailure deviceDataFetchListener is call already");
            }
        }

        @Override
        public void onResultSuccess(DataUploadDomain dataUploadDomain, OnResultListener onResultListener) {
            if (deviceDataFetchListener != null) {
                deviceDataFetchListener.onResultSuccess(dataUploadDomain, onResultListener);
            }
        }
    };


    public final boolean isSynchronizing() {
        synchronized (stateLock) {
            return synchronizing;
        }
    }

    /**
     * data must not be null; an empty array is ignored and the callback is not called.
     */
    public void receiveData(final byte[] data, final int offset, final AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error> callback) {
        if (data.length <= 0) {
            Logger.logError("groot-wear", "DataFetchManager.receiveData data is empty");
            return;
        }
        Logger.logInfo("groot-wear", "DataFetchManager.receiveData data.length:" + data.length);
        // Packages that arrive before startSyncData has the count, or after a save failure, are
        // dropped without calling the callback.
        if (totalPackageCount <= 0) {
            Logger.logInfo("groot-wear", "DataFetchManager.receiveData without start (totalDataPackageCount=0) and return");
            return;
        }
        // Cancels the pending timeout now; the worker re-arms it after counting, unless this was
        // the last package.
        workerHandler.removeMessages(3);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example with a total of 4: the first three packages report progress 0.25, 0.5
                // and 0.75 and each re-arms the 15-second timeout; the fourth makes the count
                // equal 4 and sends message 2.
                receivedPackageCount++;
                saveData(data, offset, receivedPackageCount);
                // saveData sets the total to 0 on a write failure, and that is detected here.
                if (totalPackageCount <= 0) {
                    if (callback != null) {
                        callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error("save data package failed"));
                    }
                    return;
                }
                Logger.logInfo("groot-wear", "DataFetchManager.receiveData:" + receivedPackageCount +
                        "/" + totalPackageCount);
                if (receivedPackageCount == totalPackageCount) {
                    workerHandler.sendEmptyMessage(2);
                } else {
                    workerHandler.sendEmptyMessageDelayed(3, 15 * 1000);
                    if (dataFetchListener != null) {
                        dataFetchListener.onProgress(receivedPackageCount / (float) totalPackageCount);
                    }
                }
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }
        });
    }

    /**
     * File names are the current time in milliseconds, an underscore and the package number, such
     * as <millis>_3, so packages in the same run do not overwrite each other.
     */
    public final void saveData(byte[] data, int offset, int packageCount) {
        synchronized (fileLock) {
            String fileName = dataDir + File.separator + System.currentTimeMillis() + "_" + packageCount;
            try {
                boolean result = FileUtil.writeBytes(fileName, data);
                Logger.logInfo("groot-wear", "saveDataWorked result:" + result);
                if (!result) {
                    onSaveDataFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("groot-wear", "saveDataWorked Exception:" + ExceptionUtils.getStackMessage(e));
                onSaveDataFailed();
            }
        }
    }

    /**
     * Zeroing the total makes receiveData drop any later packages of this run.
     */
    private void onSaveDataFailed() {
        totalPackageCount = 0;
        if (dataFetchListener != null) {
            dataFetchListener.onFailure(new com.ralvalia.groot.lib.common.error.Error("save data package failed"));
        }
    }


    public final void setSynchronizing(boolean synchronizing) {
        synchronized (stateLock) {
            this.synchronizing = synchronizing;
        }
    }

    /**
     * The method is synchronized on the instance, so two concurrent calls cannot both pass the
     * isSynchronizing check before one of them sets the flag.
     */
    public synchronized void startSyncData(BleDevice device, final OnDeviceDataFetchListener<List<byte[]>, com.ralvalia.groot.lib.common.error.Error> listener) {
        if (device == null) {
            if (listener != null) {
                listener.onFailure(new com.ralvalia.groot.lib.common.error.Error("DataFetchManager.startSyncData device is null"));
            }
            return;
        }
        if (!device.isLogin()) {
            Logger.logInfo("groot-wear", "DataFetchManager.startSyncData device not login");
            if (listener != null) {
                listener.onFailure(new com.ralvalia.groot.lib.common.error.Error(-1, "device not login"));
            }
            return;
        }
        if (isSynchronizing()) {
            Logger.logInfo("groot-wear", "DataFetchManager.startSyncData data is synchronizing");
            if (listener != null) {
                listener.onFailure(new com.ralvalia.groot.lib.common.error.Error("data is synchronizing"));
            }
            return;
        }
        // The listener and the fresh list are set before the request goes out, so no reply can
        // arrive before they exist.
        this.deviceDataFetchListener = listener;
        fetchedData = new ArrayList<>();
        setSynchronizing(true);
        receivedPackageCount = 0;
        // Asks the band for its package count with a 10-second timeout and RC4 crypto; the reply's
        // dataset number becomes the total.
        PbApi.sendRequest(device.getBleManager(), PBRbp.CMD.DEV_UPLOAD_DATA_START, null, Crypto.CRYPTO.RC4, 10 * 1000,
                new PbApiParser<Integer>() {
            @Override
            public Integer parse(ByteString data) throws InvalidProtocolBufferException {
                PBDataUpload.UploadDataStartParam msg = PBDataUpload.UploadDataStartParam.parseFrom(data);
                return msg.getDatasetNum();
            }
        }, new AsyncCallback<Integer, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(Integer total) {
                Logger.logInfo("groot-wear", "DataFetchManager.startSyncData onSuccess total:" + total);
                // A count of zero ends the run at once with the empty list, and that outcome also
                // clears synchronizing.
                if (total <= 0) {
                    if (dataFetchListener != null) {
                        dataFetchListener.onSuccess(fetchedData, uploadResultListener);
                    }
                } else {
                    totalPackageCount = total;
                    // Arming the timeout here means a band that never sends its first package
                    // fails the run after 15 seconds.
                    workerHandler.sendEmptyMessageDelayed(3, 15 * 1000);
                }
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error failure) {
                setSynchronizing(false);
                if (dataFetchListener != null) {
                    dataFetchListener.onFailure(failure);
                }
            }
        });
    }

    /**
     * Sends message 2 from outside the package flow, so the stored files are read and handed on
     * without waiting for the count; this also drops any pending worker messages.
     */
    public void notifyUploadRemote() {
        if (workerHandler != null) {
            workerHandler.sendEmptyMessage(2);
        }
    }
}
