/*
 * Runs a repeating Bluetooth LE scan and reports each newly seen device that passes a filter to
 * the registered callbacks. startScan clears the result cache, limits how often scans may begin
 * and posts startScanRunnable to a private worker handler. From then on that runnable and
 * stopScanRunnable alternate, scanning for 20 seconds and pausing for 1 second, until stopScan
 * removes both. Raw scan results are re-posted to the same handler, where they are checked,
 * de-duplicated by MAC address under deviceListLock and matched against the filters. The status,
 * read and written through synchronized accessors, decides whether startScan begins a new scan or
 * replays the cached devices.
 */
package com.ralvalia.groot.device.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleScanner {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed scanner.
     */
    public static volatile BleScanner instance;
    public static final Object LOCK = new Object();

    /**
     * Double-checked locking on LOCK: only the first caller builds the scanner, using the
     * application context held by AppRuntime.
     */
    public static BleScanner getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new BleScanner(AppRuntime.application);
                }
            }
        }
        return instance;
    }

    public interface OnDeviceScanCallback {
        void onDeviceScanned(ScannedDevice device);
    }

    public BluetoothAdapter bluetoothAdapter;
    public MessageHandlerThread workerThread;
    /**
     * Handler on the worker thread's looper. The start and stop runnables and every
     * processDeviceScanned task run through it one at a time.
     */
    public Handler handler;

    /**
     * Guards compound steps on scannedDevices, such as the check-then-add in processDeviceScanned,
     * which the copy-on-write list alone would not make atomic.
     */
    public final Object deviceListLock = new Object();
    /**
     * Times of recorded scan starts, oldest first; startScan never lets it grow past 4 entries.
     */
    public List<Long> startTimes = new CopyOnWriteArrayList<>();
    /**
     * Devices already reported in the current scan session. Only startScan clears it, so the
     * 20-second restart cycle does not report a device twice.
     */
    public List<ScannedDevice> scannedDevices = new CopyOnWriteArrayList<>();
    public List<OnDeviceScanCallback> scanCallbacks = new CopyOnWriteArrayList<>();
    /**
     * A device is kept when any filter matches it; with no filters registered, nothing is kept or
     * reported.
     */
    public List<DeviceFilter> deviceFilters = new CopyOnWriteArrayList<>();

    public ScanStatus status;

    /**
     * When the Bluetooth system service is missing, the constructor logs and returns before
     * setting the adapter, worker thread, handler or status.
     */
    public BleScanner(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Logger.logError("groot-device", "Device does not support Bluetooth");
            return;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();

        workerThread = new MessageHandlerThread("BleScanner-worker");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        // The scanner starts out stopped, so the first startScan passes its status check.
        updateStatus(ScanStatus.SCAN_STOPPED);
    }

    /**
     * Duplicates are found with equals, so registering the same filter twice adds it once;
     * addScanCallback follows the same rule for callbacks.
     */
    public void addDeviceFilter(DeviceFilter filter) {
        if (!deviceFilters.contains(filter)) {
            deviceFilters.add(filter);
        }
    }

    public void clearDeviceFilters() {
        deviceFilters.clear();
    }

    public void addScanCallback(OnDeviceScanCallback callback) {
        if (!scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
    }

    public static abstract class DeviceFilter {
        public abstract boolean matches(ScannedDevice device);
    }

    public BluetoothAdapter getAdapter() {
        return bluetoothAdapter;
    }

    /**
     * Forwards each legacy LE scan result to processDeviceScanned, tagged ON_LE_SCAN.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            processDeviceScanned(bluetoothDevice, rssi, scanRecord, DeviceScannedSource.ON_LE_SCAN);
        }
    };

    /**
     * Runs on the worker thread: it starts the LE scan, marks SCANNING and schedules
     * stopScanRunnable after 20,000 ms.
     */
    public Runnable startScanRunnable = new Runnable() {
        public void run() {
            Logger.logInfo("groot-device", "BleScanner.mStartRunnable");
            getAdapter().startLeScan(leScanCallback);

            updateStatus(ScanStatus.SCANNING);

            handler.postDelayed(stopScanRunnable, 20 * 1000);
        }
    };

    public Runnable stopScanRunnable = new Runnable() {
        public void run() {
            Logger.logInfo("groot-ble", "BleScanner1.mLoopStopRunnable");
            stopScan();
            // Posted after stopScan because stopScan removes pending startScanRunnable posts, and
            // posting first would cancel this restart. The restart bypasses startScan, so neither
            // the throttle nor the cache clearing applies to it.
            handler.postDelayed(startScanRunnable, 1000);
        }
    };

    /**
     * Returns at once. The work runs later on the worker thread, in arrival order alongside the
     * start and stop runnables, and any exception in it is logged and the result dropped.
     */
    public final void processDeviceScanned(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord, final DeviceScannedSource from) {
        this.handler.post(new Runnable() {
            public void run() {
                try {
                    // Results without a name or with an invalid MAC address are ignored.
                    if ((bluetoothDevice.getName() != null) && (BluetoothAdapter.checkBluetoothAddress(bluetoothDevice.getAddress()))) {
                        ScannedDevice device = new ScannedDevice();
                        device.setName(bluetoothDevice.getName());
                        device.setMac(bluetoothDevice.getAddress());
                        device.setRssi(rssi);
                        device.setScanRecord(scanRecord);

                        synchronized (deviceListLock) {
                            boolean existCache = false;
                            for (ScannedDevice scannedDevice : scannedDevices) {
                                boolean alreadyExists = scannedDevice.getMac().equals(device.getMac());
                                if (alreadyExists) {
                                    existCache = true;
                                    break;
                                }
                            }

                            if (!existCache) {
                                boolean deviceFiltered = false;
                                // The loop stops at the first match, so deviceFiltered ends true
                                // only if some filter matched.
                                for (DeviceFilter deviceFilter : deviceFilters) {
                                    deviceFiltered = deviceFilter.matches(device);
                                    if (deviceFiltered) {
                                        break;
                                    }
                                }

                                if (deviceFiltered) {
                                    scannedDevices.add(device);
                                    // Callbacks run on the worker thread while deviceListLock is
                                    // held.
                                    for (OnDeviceScanCallback scanCallback : scanCallbacks) {
                                        scanCallback.onDeviceScanned(device);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logError("groot-ble", "BleScanner processDeviceScanned ex:" + e);
                }
            }
        });
    }

    /**
     * Begins a scan unless one is already entering or running. In that case it instead replays
     * every cached device to every callback on the caller's thread, so a late caller still
     * receives the devices found so far.
     */
    public void startScan() {
        if (this.getStatus() != ScanStatus.ENTERING_SCAN && this.getStatus() != ScanStatus.SCANNING) {
            synchronized (deviceListLock) {
                scannedDevices.clear();
            }

            this.updateStatus(ScanStatus.ENTERING_SCAN);
            long delayMillis = 0L;
            long currentTime = System.currentTimeMillis();
            // Throttle scan starts: once 4 starts are recorded, delay if the 4th-last one was within the last 30 seconds
            if (startTimes.size() < 4) {
                startTimes.add(currentTime);
                Logger.logInfo("groot-ble", "BleScanner.startScan delay:" + delayMillis + "ms (for <4 times total)");
            } else {
                // startTimes holds exactly 4 entries here, so this is the oldest one.
                long lastTime = startTimes.get(startTimes.size() - 4);
                long diff = currentTime - lastTime;
                // A delayed start is not recorded. Only starts outside the 30-second window shift
                // the recorded times.
                if (diff <= 30 * 1000) {
                    // Example: oldest start at 0 ms and now at 12,000 ms gives diff 12,000 and
                    // delay 30,000 - 12,000 + 100 = 18,100 ms, so the scan begins 30,100 ms after
                    // the oldest recorded start.
                    delayMillis = 30 * 1000 - diff + 100;
                    Logger.logInfo("groot-ble", "BleScanner.startScan delay:" + delayMillis + "ms (for >4 times 30 seconds)");
                } else {
                    startTimes.add(currentTime);
                    startTimes.remove(0);
                    Logger.logInfo("groot-ble", "BleScanner.startScan delay:" + delayMillis + "ms (for <=4 times 30 seconds)");
                }
            }
            // Even with delay 0 the start goes through the handler. Status stays ENTERING_SCAN
            // until the runnable runs, so calls made during the delay replay the cache.
            handler.postDelayed(startScanRunnable, delayMillis);
        } else {
            Logger.logInfo("groot-device", "BleScanner.start mScannedDeviceList:" + scannedDevices.size());
            synchronized (deviceListLock) {
                for (ScannedDevice device : scannedDevices) {
                    Logger.logInfo("groot-device", "BleScanner.start scan already device:" + GSON.toJson(device));
                    for (OnDeviceScanCallback scanCallback : scanCallbacks) {
                        scanCallback.onDeviceScanned(device);
                    }
                }
            }
        }
    }

    /**
     * When already stopped, only a pending restart is cancelled. A stopLeScan failure is only
     * logged, so the pending runnables are still removed and the status is reset.
     */
    public void stopScan() {
        if (this.getStatus() == ScanStatus.SCAN_STOPPED) {
            handler.removeCallbacks(startScanRunnable);
            return;
        }
        Logger.logInfo("groot-ble", "BleScanner.stopScan");
        try {
            this.getAdapter().stopLeScan(leScanCallback);
        } catch (Exception e) {
            Logger.logError("groot-ble", "BleScanner.stopScan BluetoothAdapter.stopLeScan ex:" + e);
        }
        // Removing both runnables ends the scan-and-pause cycle, including a start still waiting
        // out the throttle delay.
        handler.removeCallbacks(startScanRunnable);
        handler.removeCallbacks(stopScanRunnable);
        this.updateStatus(ScanStatus.SCAN_STOPPED);
    }

    /**
     * Synchronized on the instance so status changes made on the worker thread and by callers are
     * seen consistently.
     */
    public final synchronized void updateStatus(ScanStatus status) {
        this.status = status;
    }

    public final synchronized ScanStatus getStatus() {
        return this.status;
    }

    /**
     * Only ON_LE_SCAN is passed by the code in this class.
     */
    public enum DeviceScannedSource {
        ON_SCAN_RESULT, ON_BATCH_SCAN_RESULTS, ON_LE_SCAN
    }

    public enum ScanStatus {
        SCAN_STOPPED, ENTERING_SCAN, SCANNING
    }
}
