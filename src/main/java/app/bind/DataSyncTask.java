/*
 * Starts a data upload from a logged-in watch. It resets the upload manager's shared state
 * (device, listener list, package counters, data sets and record flag), registers the manager's
 * connect listener, and asks the watch how many data sets it will send. A count of zero, or error
 * code 13, is reported at once as a success with empty lists. A positive count reports onStart and
 * arms the worker handler's timeout message.
 */
package app.bind;

import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.watch.adapter.device.OnDeviceDataFetchListener;
import com.ralvalia.watch.adapter.device.WatchDevice;
import com.ralvalia.watch.adapter.model.entity.DataGroupItem;
import com.ralvalia.watch.protocol.callback.AsyncProtocolCallback;
import com.ralvalia.watch.protocol.pb.PbApi;
import com.ralvalia.watch.protocol.pb.entity.PBDataUpload;

import java.util.ArrayList;

public class DataSyncTask implements Runnable {
    public final WatchDataUploadManager manager;
    public final WatchDevice device;
    public final OnDeviceDataFetchListener listener;
    /**
     * Copied into needRecords when a new sync begins, and not used when a sync is already running.
     */
    public final boolean fullSync;

    public DataSyncTask(WatchDataUploadManager manager, WatchDevice device, OnDeviceDataFetchListener listener, boolean fullSync) {
        this.manager = manager;
        this.device = device;
        this.listener = listener;
        this.fullSync = fullSync;
    }

    @Override
    public void run() {
        if (!device.isLogin()) {
            BleLogger.i("ralvalia-wa-dataSync", "DataUploadManager.startSyncData device not login " + device.isConnected());
            // When the device is not logged in, only the listener is told, with code -1, and the
            // manager's state is left untouched.
            if (listener != null) {
                listener.onFailure(new BleError(-1, "device not login"));
            }
            return;
        }

        // A true result is treated as a sync already in progress. The running upload carries on,
        // and only its listener list is replaced with this listener, so any earlier listener is
        // dropped from the list.
        if (manager.tryBegin()) {
            BleLogger.e("ralvalia-wa-dataSync", "DataUploadManager.startSyncData data is synchronizing and replace callback");
            manager.dataFetchListeners.clear();
            manager.dataFetchListeners.add(listener);

            return;
        }

        // Every counter and buffer is reset before the start request, so that packages from an
        // earlier sync cannot be counted in this one.
        manager.device = device;
        device.addDeviceConnectListener(manager.connectListener);
        manager.dataFetchListeners.clear();
        manager.dataFetchListeners.add(listener);
        manager.receivedDataPackageCount = 0;
        manager.totalDataPackageCount = 0;
        manager.dataSets.clear();
        manager.needRecords = fullSync;
        manager.alreadyCallSuccess = false;
        PbApi.dataUploadStart(device, new AsyncProtocolCallback<PBDataUpload.UploadDataStartParam, BleError>() {
            @Override
            public void onFailure(BleError error) {
                BleLogger.e("ralvalia-wa-dataSync", "DataUploadManager.startSyncData onFailure:" + error);
                // Clears the manager's busy flag, since no upload follows a failed start.
                manager.setBusy(false);
                if (manager.dataFetchListener != null) {
                    // Code 13 is reported as a finished sync with no data rather than as an error.
                    if (error.getCode() == 13) {
                        manager.dataFetchListener.onSuccess(new ArrayList<>(), new ArrayList<>(), manager.finalizeCallback);
                    } else {
                        manager.dataFetchListener.onFailure(error);
                    }
                }
            }

            @Override
            public void onSuccess(PBDataUpload.UploadDataStartParam param) {
                // Group descriptions are rebuilt from scratch on each start, and each group's
                // status enum is stored as its protobuf number.
                manager.groupItems.clear();
                manager.totalDataPackageCount = param.getDatasetNum();
                if (param.getGroupCount() > 0) {
                    for (PBDataUpload.DataGroupItem dataGroupItem : param.getGroupList()) {
                        DataGroupItem groupItem = new DataGroupItem();
                        groupItem.setName(dataGroupItem.getName());
                        groupItem.setDataSetCnt(dataGroupItem.getDatasetCnt());
                        groupItem.setDataGroupStatus(dataGroupItem.getStatus().getNumber());
                        manager.groupItems.add(groupItem);
                    }
                    BleLogger.i("ralvalia-wa-dataSync", "DataUploadManager.startSyncData onSuccess groupItems:" + manager.groupItems.size());
                }
                BleLogger.i("ralvalia-wa-dataSync", "DataUploadManager.startSyncData onSuccess total:" + manager.totalDataPackageCount);
                if (manager.dataFetchListener != null) {
                    manager.dataFetchListener.onStart(manager.totalDataPackageCount);
                }
                // A count of zero or less finishes the sync at once. For example, a datasetNum of
                // 0 gives onStart(0) followed by onSuccess with two empty lists.
                if (manager.totalDataPackageCount <= 0) {
                    if (manager.dataFetchListener != null) {
                        manager.dataFetchListener.onSuccess(new ArrayList<>(), new ArrayList<>(), manager.finalizeCallback);
                    }
                } else {
                    // 25s内没有数据返回，则超时
                    manager.workerHandler.sendEmptyMessageDelayed(3, 25 * 1000);
                }
            }
        });
    }
}
