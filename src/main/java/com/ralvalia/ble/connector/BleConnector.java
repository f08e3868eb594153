/*
 * Drives one Bluetooth LE GATT connection to a single device through a serial request queue run on
 * a private worker thread. Callers add operations with enqueueRequest; the worker's
 * MSG_SCHEDULE_NEXT handler moves one at a time into currentRequest, arms a delayed timeout
 * message and issues the matching BluetoothGatt call. The matching gattCallback method later
 * cancels that timeout, reports the result, clears currentRequest and schedules the next
 * operation. Connecting is itself a queued operation: doConnect opens the GATT client,
 * onConnectionStateChange starts service discovery, and onServicesDiscovered caches the services
 * through refreshProfile before posting CONNECTED. Whether a phase is still live is read from
 * whether its timeout message is still pending, and failures or timeouts mostly end in
 * releaseWithState, which closes the client, stops the worker and fails the pending callbacks.
 */
package com.ralvalia.ble.connector;

import ble.operation.BleOperation;
import ble.operation.ChunkedWriteOperation;
import ble.operation.DefaultDescriptorWriteOperation;
import ble.operation.DescriptorWriteOperation;
import ble.operation.EmptyDescriptorWriteOperation;
import ble.operation.NullDescriptorWriteOperation;
import ble.operation.NullReadDescriptorOperation;
import ble.operation.NullReadOperation;
import ble.operation.NullReadRssiOperation;
import ble.operation.StubDescriptorWriteOperation;
import ble.operation.VoidCallbackOperation;
import ble.operation.VoidWriteOperation;
import ble.operation.WrappedVoidCallbackOperation;
import ble.operation.WriteOperation;
import connect.ConnectTask;
import connect.DiscoverServicesTask;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ralvalia.ble.common.thread.MessageHandlerThread;
import com.ralvalia.ble.connector.callback.AsyncBleCallback;
import com.ralvalia.ble.connector.callback.AsyncBleConnectCallback;
import com.ralvalia.ble.connector.device.ConnectDevice;
import com.ralvalia.ble.connector.error.BleError;
import com.ralvalia.ble.connector.handler.BaseHandler;
import com.ralvalia.ble.connector.handler.BleHandler;
import com.ralvalia.ble.connector.log.BleLogger;
import com.ralvalia.ble.connector.model.ConnectConfig;
import com.ralvalia.ble.connector.request.result.DescriptorWriteResult;
import com.ralvalia.ble.connector.request.result.WriteResult;
import com.ralvalia.ble.connector.utils.BleUUIDUtil;
import com.ralvalia.ble.connector.utils.BleUtil;
import com.ralvalia.ble.connector.utils.ByteUtil;
import com.ralvalia.ble.connector.utils.ExceptionUtils;

import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Several threads touch this object: the worker thread running WorkerHandler, the Bluetooth stack
 * thread that calls gattCallback, and callers of the public methods. Every write of currentRequest
 * is made under this object's monitor, while connectState, the counters and bluetoothGatt are
 * plain fields read and written without a lock.
 */
public class BleConnector extends ConnectTask {

    @Override
    public boolean isConnected() {
        // True only for CONNECTED; CONNECTING, DISCONNECTED, FAILURE and a state that was never
        // set all read as not connected. The write, read, MTU and notification paths check this
        // just before each GATT call, so they refuse to start once a release has stored another
        // state.
        return ConnectState.CONNECTED == connectState;
    }

    /**
     * Lifecycle states: doConnect posts CONNECTING, onServicesDiscovered posts CONNECTED,
     * releaseWithState stores FAILURE or DISCONNECTED, and disconnect and a disabled adapter store
     * DISCONNECTED directly.
     */
    public enum ConnectState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        FAILURE
    }

    private static final String TAG = "acme-ble-connector";
    /**
     * What codes for the worker handler. MSG_SCHEDULE_NEXT dispatches the next queued operation;
     * the others are delayed timeouts, each armed before its GATT call and removed by the callback
     * that completes it, so a pending timeout marks its phase as still running and a missing one
     * tells a late callback to drop its result.
     */
    private static final int MSG_PROCESS_TIMEOUT = 1002;
    private static final int MSG_CONNECT_TIMEOUT = 1001;
    private static final int MSG_MTU_TIMEOUT = 1003;
    private static final int MSG_SCHEDULE_NEXT = 1000;
    private static final int MSG_DISCOVER_SERVICE_TIMEOUT = 1005;

    /**
     * Standard Client Characteristic Configuration descriptor; writing the notification or
     * indication enable value to it on a characteristic is what makes the remote device start
     * sending updates.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * pending requests, run one at a time by the worker handler
     */
    public final Deque<BleOperation> requestQueue = new LinkedBlockingDeque<>();
    /**
     * this bluetooth gatt object
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * current ble op request
     */
    public BleOperation currentRequest;
    /**
     * 保存所有的service的
     */
    public Map<UUID, Map<UUID, BluetoothGattCharacteristic>> serviceMap;

    /**
     * Created together by connect and nulled together by releaseWorker. A null workerHandler makes
     * scheduleNextRequest a no-op and makes the GATT callbacks that check it return early, so
     * nothing is dispatched after a release.
     */
    public MessageHandlerThread workerThread;
    public WorkerHandler workerHandler;
    /**
     * Read by isConnected; written from the worker, the GATT callback thread and disconnect
     * callers without a lock.
     */
    public ConnectState connectState;
    public int connectRetryCount;

    /**
     * Counts failed connection-state changes during the connect window; in this class it is only
     * logged, and releaseWorker resets it to zero.
     */
    public int connectFailureCount = 0;
    /**
     * Stamped when the connect operation is dispatched. onConnectionStateChange compares the
     * elapsed time against config.getConnectTimeout() to choose between reconnecting and failing;
     * retries through doConnect do not restamp it, so the window counts from the first attempt.
     */
    public long connectStartTime;
    public int discoverRetryCount = 0;
    /**
     * Consecutive discoveries that cached no services; doConnect resets it for each attempt and
     * onServicesDiscovered resets it after the fourth miss.
     */
    public int profileCheckFailCount;
    /**
     * Status carried into the error built by onProcessTimeout; -1 means nothing recorded. Starting
     * the connect dispatch, a discovery or a notification write stores a fixed marker, a failed
     * connection-state change stores the GATT status, a successful one clears it, and
     * onProcessTimeout consumes and resets it.
     */
    public int lastErrorStatus = -1;
    /**
     * Monitor for connectProcessing only, separate from the object monitor that guards
     * currentRequest, so claiming a connect success never waits on queue bookkeeping.
     */
    public final Object connectLock = new Object();
    /**
     * Claimed by the first successful connection-state change of an attempt so duplicate success
     * callbacks are ignored; doConnect clears it for each new attempt.
     */
    public boolean connectProcessing;

    public BleConnector(ConnectDevice device, ConnectConfig config, AsyncBleConnectCallback connectCallback) {
        super(device, config, connectCallback);

        // Starts empty so getCharacteristic can consult the cache before any discovery;
        // refreshProfile later refills this same map instance rather than replacing it.
        this.serviceMap = new HashMap<>();
    }

    /**
     * Starts the worker on first use and queues the connect chain ahead of everything else; its
     * outcome reaches connectCallback.
     */
    @Override
    public void connect() {
        // Synchronized so concurrent connect calls create only one worker thread. A later connect
        // reuses a running worker; after releaseWorker has nulled the handler, a fresh thread and
        // handler are made.
        synchronized (this) {
            if (workerHandler == null) {
                workerThread = new MessageHandlerThread("ble-connector-" + device.getMac());
                workerThread.start();
                workerHandler = new WorkerHandler(this, workerThread.getLooper());
            }
        }
        // Added at the head of the queue so the connect chain runs before requests queued while
        // disconnected; enqueueRequest schedules it at once unless an operation is already
        // current.
        enqueueRequest(new WrappedVoidCallbackOperation(null), true);
    }

    @Override
    public void discoverServices(final AsyncBleCallback<Void, BleError> callback) {
        // Without a worker the request fails with an error. Otherwise the discovery task is posted
        // to the worker and the callback's success is sent right after posting, before the posted
        // task has run, so it says nothing about the discovery outcome.
        if (workerHandler == null) {
            if (callback != null) {
                callback.sendFailureMessage(new BleError(8, "worker is not running"));
            }
            return;
        }
        workerHandler.post(new DiscoverServicesTask(this));
        if (callback != null) {
            callback.sendSuccessMessage(null);
        }
    }

    /**
     * Queues turning on notifications of a characteristic; the result comes from onDescriptorWrite.
     */
    public void setNotify(UUID serviceUuid, UUID characteristicUuid, AsyncBleCallback<DescriptorWriteResult, BleError> callback) {
        // Queued at the tail. The worker turns it into setNotification with enable true under a 10
        // s process timeout, and the callback gets either a DescriptorWriteResult from
        // onDescriptorWrite or the error of whichever step failed.
        enqueueRequest(new DescriptorWriteOperation(serviceUuid, characteristicUuid, callback), false);
    }

    /**
     * Drops the request in flight (a transfer whose answer timed out) and moves on to the next.
     */
    public void cancelRequest() {
        // Clearing comes before scheduling because MSG_SCHEDULE_NEXT returns at once while
        // currentRequest is set; in the other order the next operation would not start.
        removeCurrentBleRequest();
        scheduleNextRequest();
    }

    @Override
    public void removeCurrentBleRequest() {
        // Only empties the slot; the caller must schedule the next operation, as cancelRequest
        // does, or the queue stays idle.
        BleLogger.d(TAG, "removeCurrentBleRequest");
        synchronized (this) {
            this.currentRequest = null;
        }
    }

    /**
     * Removing all messages first drops any armed timeout and pending schedule message, so nothing
     * queued earlier runs on the handler after it is nulled; quitSafely then stops the looper once
     * messages already due have run.
     */
    public final void releaseWorker() {
        BleLogger.i(TAG, "releaseHandlerWorker state=" + connectState);
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }

        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
        }

        // Reset so a later connect starts counting failures from zero.
        connectFailureCount = 0;
    }

    public final void releaseBluetoothGatt(final AsyncBleCallback<Void, BleError> callback) {
        // Clearing the handler before posting means the close runs next on the worker, with no
        // stale timeout or scheduled operation in between, and stays ordered after GATT calls the
        // worker already issued.
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleLogger.e(TAG, "releaseBluetoothGatt bluetoothGatt:" + (bluetoothGatt != null));
                    // A missing client counts as already released, so the callback still gets
                    // success and the release path carries on.
                    if (null != bluetoothGatt) {

                        try {
                            bluetoothGatt.close();
                            bluetoothGatt = null;

                            if (callback != null) {
                                callback.sendSuccessMessage(null);
                            }
                        } catch (Exception e) {
                            // A close that throws is reported as failure; both callers in this
                            // class continue their release in either case.
                            BleLogger.e(TAG, "releaseBluetoothGatt Exception:" + ExceptionUtils.getStackMessage(e));
                            if (callback != null) {
                                callback.sendFailureMessage(new BleError(e.getMessage()));
                            }
                        }

                    } else {
                        if (callback != null) {
                            callback.sendSuccessMessage(null);
                        }
                    }
                }
            });
        } else {
            // Without a worker there is no thread to close on, so success is reported at once on
            // the caller's thread.
            callback.sendSuccessMessage(null);
        }

    }

    @Override
    public void disconnect(final AsyncBleCallback<Void, BleError> callback) {
        BleLogger.e(TAG, "disconnect");
        // State is set and both the slot and the queue are emptied before the release, so, unlike
        // releaseWithState, dropped operations never get a failure callback, and GATT callbacks
        // arriving meanwhile see DISCONNECTED.
        this.connectState = ConnectState.DISCONNECTED;
        synchronized (this) {
            this.currentRequest = null;
        }
        this.requestQueue.clear();
        // Close success and close failure are handled alike: the worker is stopped and the caller
        // is told success, without posting a state change to listeners.
        releaseBluetoothGatt(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void value) {
                releaseWorker();
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }

            @Override
            public void onFailure(BleError error) {
                releaseWorker();
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }
        });

    }

    /**
     * Stores the state at once so isConnected turns false for any concurrent callback, then closes
     * the client on the worker. Afterwards the state is posted to listeners, the worker is
     * stopped, and the current and queued operations are failed, in that order.
     */
    public final void releaseWithState(final ConnectState state, final BleError error) {
        BleLogger.e(TAG, "release state=" + state);
        connectState = state;

        releaseBluetoothGatt(new AsyncBleCallback<Void, BleError>() {
            @Override
            public void onSuccess(Void value) {
                setConnectState(BleConnector.this, state, error);
                releaseWorker();
                disconnectCallback(BleConnector.this, error);
            }

            @Override
            public void onFailure(BleError error) {
                setConnectState(BleConnector.this, state, error);
                releaseWorker();
                disconnectCallback(BleConnector.this, error);
            }
        });
    }

    /**
     * The check of currentRequest is not atomic with the handler, yet an extra schedule message
     * just returns, because MSG_SCHEDULE_NEXT rechecks both the slot and the queue. With no worker
     * yet, the request stays queued until a worker exists and a schedule message finds no current
     * operation.
     */
    public final void enqueueRequest(BleOperation request, boolean first) {
        if (first) {
            requestQueue.addFirst(request);
        } else {
            requestQueue.add(request);
        }

        BleOperation operation;
        synchronized (this) {
            operation = this.currentRequest;
        }

        if (operation == null) {
            scheduleNextRequest();
        }
    }

    /**
     * Runs on the worker looper, so operation dispatch and every timeout are handled one at a time
     * on that thread; handleMessage casts obj to the owning connector.
     */
    public static class WorkerHandler extends BaseHandler {

        public WorkerHandler(BleConnector object, Looper looper) {
            super(object, looper);
        }

        @Override
        public void handleMessage(Object obj, Message msg) {
            BleConnector object = (BleConnector) obj;
            switch (msg.what) {
                // Each branch follows one pattern: arm the phase's timeout, start the GATT call,
                // and on a synchronous failure remove that timeout, clear currentRequest and
                // schedule again so the queue keeps moving. On success the matching gattCallback
                // method finishes the operation later.
                case MSG_SCHEDULE_NEXT:
                    BleOperation operation;
                    synchronized (object) {
                        operation = object.currentRequest;
                    }
                    // An operation is still in flight; its completion will send another schedule
                    // message.
                    if (operation != null) {
                        return;
                    }
                    // poll returns null on an empty queue, leaving the handler idle until the next
                    // enqueue.
                    BleOperation request = object.requestQueue.poll();
                    if (request == null) {
                        return;
                    }
                    // Set before the GATT call so a callback that fires right away already sees
                    // the operation it belongs to.
                    synchronized (object) {
                        object.currentRequest = request;
                    }

                    if (request instanceof WrappedVoidCallbackOperation) {
                        boolean result = true;

                        if (null != object.workerHandler) {
                            // The connect timeout is config.getConnectTimeout() plus 40 s: with a
                            // 10 s setting it fires 50 s after dispatch, while reconnect retries
                            // in onConnectionStateChange stop once 10 s have passed. The marker
                            // stored next is what onProcessTimeout reports if discovery later
                            // times out without a newer status.
                            object.connectStartTime = System.currentTimeMillis();
                            object.lastErrorStatus = 100;
                            object.workerHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_CONNECT_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage,
                                    object.config.getConnectTimeout() + 40 * 1000L);
                            BleLogger.e(TAG, "scheduleNextRequest doConnectWork=" + result + " and send MSG_CONNECT_TIMEOUT");
                        }

                        // false means the attempt never started (the wrong current operation, an
                        // empty address, a disabled adapter or an exception); the connect timeout
                        // is then dropped and the queue moves on.
                        result = object.doConnect();

                        if (!result) {
                            if (object.workerHandler != null) {
                                object.workerHandler.removeMessages(MSG_CONNECT_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof DescriptorWriteOperation) {
                        DescriptorWriteOperation descriptorWriteOperation = (DescriptorWriteOperation) request;

                        boolean result = true;

                        // Marker status for onProcessTimeout should the descriptor write never
                        // complete; the 10 s timeout below bounds the wait for onDescriptorWrite.
                        object.lastErrorStatus = 102;
                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        result = object.setNotification(descriptorWriteOperation.serviceUuid, descriptorWriteOperation.characteristicUuid, true, descriptorWriteOperation.callback);

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof DefaultDescriptorWriteOperation) {
                        // Turns notifications off through setNotification with null UUIDs and no
                        // callback, so a failure here reaches no one and only frees the queue.
                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        result = object.setNotification(null, null, false, null);

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof VoidCallbackOperation) {
                        // MTU exchange with its own timeout from config.getMtuTimeout(). A false
                        // from doMtuWorked means no onMtuChanged is expected, and doMtuWorked has
                        // already answered the callback before the queue moves on.
                        VoidCallbackOperation mtuOperation = (VoidCallbackOperation) request;

                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_MTU_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_MTU_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, object.config.getMtuTimeout());
                        }

                        result = object.doMtuWorked(mtuOperation.callback);

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_MTU_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof NullReadOperation) {
                        // Reads the characteristic getCharacteristic returns for null UUIDs, and
                        // only when it is readable; onCharacteristicRead finishes the operation
                        // within the 10 s process timeout.
                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        if (null != object.bluetoothGatt) {
                            BluetoothGattCharacteristic characteristic = object.getCharacteristic(null, null);
                            if (null != characteristic && BleUtil.isCharacteristicReadable(characteristic)) {
                                if (!object.isConnected()) {
                                    BleLogger.e(TAG, "device is not connect when doReadWorked");
                                    result = false;
                                } else if (!object.bluetoothGatt.readCharacteristic(characteristic)) {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof WriteOperation) {
                        // Write with response: every failure below reports its own error code to
                        // the callback before the queue moves on, and a started write waits up to
                        // 10 s for onCharacteristicWrite to deliver a WriteResult.
                        WriteOperation writeOperation = (WriteOperation) request;

                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        UUID serviceUuid = writeOperation.serviceUuid;
                        UUID characteristicUuid = writeOperation.characteristicUuid;
                        byte[] data = writeOperation.data;
                        AsyncBleCallback<WriteResult, BleError> callback = writeOperation.callback;
                        if (null == object.bluetoothGatt) {
                            BleLogger.e(TAG, "BleConnector.doWrite bluetoothGatt is null");
                            if (null != callback) {
                                callback.sendFailureMessage(new BleError(8, "doWriteWorked bluetoothGatt is null"));
                            }
                            result = false;
                        } else {
                            BluetoothGattCharacteristic characteristic = object.getCharacteristic(serviceUuid, characteristicUuid);
                            if (null == characteristic) {
                                BleLogger.e(TAG, "BleConnector.doWrite Characteristic is null, service:"
                                        + BleUUIDUtil.getValue(serviceUuid) + " character:" + BleUUIDUtil.getValue(characteristicUuid));
                                if (null != callback) {
                                    callback.sendFailureMessage(new BleError(9, "doWriteWorked characteristic is null"));
                                }
                                result = false;
                            } else if (!BleUtil.isCharacteristicWritable(characteristic)) {
                                BleLogger.e(TAG, "BleConnector.doWrite Characteristic is not writable, service:"
                                        + BleUUIDUtil.getValue(serviceUuid) + " character:" + BleUUIDUtil.getValue(characteristicUuid));
                                if (null != callback) {
                                    callback.sendFailureMessage(new BleError(11, "doWriteWorked characteristic is not writable"));
                                }
                                result = false;
                            } else {
                                // A null payload is sent as an empty array. The value is set
                                // before the connection check, so it stays on the characteristic
                                // even when the write is then refused.
                                characteristic.setValue(data == null ? ByteUtil.EMPTY_BYTES : data);
                                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                                if (!object.isConnected()) {
                                    BleLogger.e(TAG, "device is not connect when doWriteWorked");
                                    if (null != callback) {
                                        callback.sendFailureMessage(new BleError(5, "device is not connect"));
                                    }
                                    result = false;
                                } else if (!object.bluetoothGatt.writeCharacteristic(characteristic)) {
                                    BleLogger.e(TAG, "BleConnector.doWrite writeCharacteristic false, service:"
                                            + BleUUIDUtil.getValue(serviceUuid) + " character:" + BleUUIDUtil.getValue(characteristicUuid));
                                    if (null != callback) {
                                        callback.sendFailureMessage(new BleError(16, "doWriteWorked writeCharacter false"));
                                    }
                                    result = false;
                                }
                            }
                        }

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof VoidWriteOperation) {
                        VoidWriteOperation voidWriteOperation = (VoidWriteOperation) request;

                        // Write without response: the checks mirror the with-response branch but
                        // use the no-response writability test and error code 12, and completion
                        // is still taken from onCharacteristicWrite, which sends the callback
                        // success.
                        boolean result = true;

                        // no process timeout: completion is reported by onCharacteristicWrite
                        UUID serviceUuid = voidWriteOperation.serviceUuid;
                        UUID characteristicUuid = voidWriteOperation.characteristicUuid;
                        byte[] data = voidWriteOperation.data;
                        AsyncBleCallback<Void, BleError> callback = voidWriteOperation.callback;
                        if (null == object.bluetoothGatt) {
                            BleLogger.e(TAG, "BleConnector.doWriteWithoutRsp mBluetoothGatt is null");
                            if (null != callback) {
                                callback.sendFailureMessage(new BleError(8, "doWriteWithoutRspWorked mBluetoothGatt is null"));
                            }
                            result = false;
                        } else {
                            BluetoothGattCharacteristic characteristic = object.getCharacteristic(serviceUuid, characteristicUuid);
                            if (null == characteristic) {
                                BleLogger.e(TAG, "BleConnector.doWriteWithoutRsp character is null, service:"
                                        + BleUUIDUtil.getValue(serviceUuid) + " character:" + BleUUIDUtil.getValue(characteristicUuid));
                                if (null != callback) {
                                    callback.sendFailureMessage(new BleError(9, "doWriteWithoutRspWorked character is null"));
                                }
                                result = false;
                            } else if (!BleUtil.isCharacteristicNoRspWritable(characteristic)) {
                                BleLogger.e(TAG, "BleConnector.doWriteWithoutRsp character is not writable, service:"
                                        + BleUUIDUtil.getValue(serviceUuid) + " character:" + BleUUIDUtil.getValue(characteristicUuid));
                                if (null != callback) {
                                    callback.sendFailureMessage(new BleError(12, "doWriteWithoutRspWorked character is not writable"));
                                }
                                result = false;
                            } else {
                                characteristic.setValue(data == null ? ByteUtil.EMPTY_BYTES : data);
                                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                                if (!object.isConnected()) {
                                    BleLogger.e(TAG, "device is not connect when doWriteWithoutRspWorked");
                                    if (null != callback) {
                                        callback.sendFailureMessage(new BleError(5, "device is not connect"));
                                    }
                                    result = false;
                                } else if (!object.bluetoothGatt.writeCharacteristic(characteristic)) {
                                    BleLogger.e(TAG, "BleConnector.doWriteWithoutRsp writeCharacter false, service:"
                                            + BleUUIDUtil.getValue(serviceUuid) + " character:" + BleUUIDUtil.getValue(characteristicUuid)
                                            + " value:" + ByteUtil.byteToString(characteristic.getValue()));
                                    if (null != callback) {
                                        callback.sendFailureMessage(new BleError(16, "doWriteWithoutRspWorked writeCharacter false"));
                                    }
                                    result = false;
                                }
                            }
                        }

                        if (!result) {
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof ChunkedWriteOperation) {
                        // Only the first chunk is sent here; onCharacteristicWrite sends each
                        // following chunk, and doWriteNoResponseWorked has already reported any
                        // failure to the callback before returning false.
                        ChunkedWriteOperation chunkedWriteOperation = (ChunkedWriteOperation) request;

                        boolean result = true;

                        result = object.doWriteNoResponseWorked(chunkedWriteOperation, chunkedWriteOperation.callback);

                        if (!result) {
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof NullReadDescriptorOperation) {
                        // Reads the descriptor that getDescriptor(null) returns on the null-UUID
                        // characteristic; onDescriptorRead finishes the operation.
                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        if (null != object.bluetoothGatt) {
                            BluetoothGattCharacteristic characteristic = object.getCharacteristic(null, null);
                            if (null != characteristic) {
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(null);
                                if (null != descriptor) {
                                    if (!object.isConnected()) {
                                        BleLogger.e(TAG, "device is not connect when doReadDescriptorWorked");
                                        result = false;
                                    } else if (!object.bluetoothGatt.readDescriptor(descriptor)) {
                                        result = false;
                                    }
                                } else {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof StubDescriptorWriteOperation) {
                        // Writes an empty value to that same descriptor; onDescriptorWrite
                        // finishes the operation.
                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        if (null != object.bluetoothGatt) {
                            BluetoothGattCharacteristic characteristic = object.getCharacteristic(null, null);
                            if (null != characteristic) {
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(null);
                                if (null != descriptor) {
                                    descriptor.setValue(ByteUtil.EMPTY_BYTES);
                                    if (!object.isConnected()) {
                                        BleLogger.e(TAG, "device is not connect when doWriteDescriptorWorked");
                                        result = false;
                                    } else if (!object.bluetoothGatt.writeDescriptor(descriptor)) {
                                        result = false;
                                    }
                                } else {
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof NullDescriptorWriteOperation) {
                        // Enables indications through doIndication, which reports nothing to any
                        // callback, so only its return value decides whether the queue waits for
                        // onDescriptorWrite.
                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        result = object.doIndication(null, null, true, null);

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof EmptyDescriptorWriteOperation) {
                        // Same doIndication path with enable false, which writes the disable value
                        // instead.
                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        result = object.doIndication(null, null, false, null);

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else if (request instanceof NullReadRssiOperation) {
                        // Remote RSSI read; onReadRemoteRssi finishes the operation within the 10
                        // s process timeout.
                        boolean result = true;

                        if (null != object.workerHandler) {
                            object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            Message timeoutMessage = Message.obtain(object.workerHandler, MSG_PROCESS_TIMEOUT, request);
                            object.workerHandler.sendMessageDelayed(timeoutMessage, 10000L);
                        }

                        if (null != object.bluetoothGatt) {
                            if (!object.isConnected()) {
                                BleLogger.e(TAG, "device is not connect when doReadRssi");
                                result = false;
                            } else if (!object.bluetoothGatt.readRemoteRssi()) {
                                result = false;
                            }
                        } else {
                            result = false;
                        }

                        if (!result) {
                            if (null != object.workerHandler) {
                                object.workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                            }
                            synchronized (object) {
                                object.currentRequest = null;
                            }
                            object.scheduleNextRequest();
                        }
                    } else {
                        // Operation types not listed above are dropped without any callback so the
                        // queue keeps moving.
                        synchronized (object) {
                            object.currentRequest = null;
                        }
                        object.scheduleNextRequest();
                    }
                    break;

                case MSG_CONNECT_TIMEOUT:
                    // The discovery timeout is dropped first, also on the early return below, so
                    // this message alone decides the connect outcome.
                    removeMessages(MSG_DISCOVER_SERVICE_TIMEOUT);
                    BleLogger.i(TAG, "WorkerHandler MSG_CONNECT_TIMEOUT");
                    // Once CONNECTED this message is ignored and the connection stays up.
                    if (object.connectState == ConnectState.CONNECTED) {
                        BleLogger.e(TAG, "WorkerHandler MSG_CONNECT_TIMEOUT is connected and return");
                        return;
                    }

                    BleError error = new BleError(5, "connect timeout");
                    object.releaseWithState(ConnectState.FAILURE, error);
                    break;

                case MSG_PROCESS_TIMEOUT:
                    BleLogger.e(TAG, "WorkerHandler MSG_PROCESS_TIMEOUT");
                    // Ends the connection as DISCONNECTED, carrying any recorded status in the
                    // error.
                    BleConnector.onProcessTimeout(object);
                    break;

                case MSG_MTU_TIMEOUT:
                    BleLogger.i(TAG, "WorkerHandler MSG_MTU_TIMEOUT");

                    // no MTU callback in time: go on with the default MTU
                    int defaultMtu = 23;
                    // 23 is the default ATT MTU and is reported as the outcome; handleMtuSuccess
                    // still answers the operation's callback and moves the queue on.
                    BleConnector.handleMtuSuccess(object, defaultMtu);

                    break;

                case MSG_DISCOVER_SERVICE_TIMEOUT:
                    BleLogger.e(TAG, "WorkerHandler MSG_DISCOVER_SERVICE_TIMEOUT");
                    // Shares the process-timeout path, so the error carries the marker
                    // discoverServices stored and the connection ends as DISCONNECTED rather than
                    // FAILURE.
                    BleConnector.onProcessTimeout(object);

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Example: after a descriptor write that never answers, lastErrorStatus still holds that
     * write's marker, so the error carries it and the field goes back to -1; with nothing recorded
     * the error has no status. Either way the connection is released as DISCONNECTED, not FAILURE.
     */
    public static void onProcessTimeout(BleConnector connector) {
        BleError error;
        if (connector.lastErrorStatus != -1) {
            int status = connector.lastErrorStatus;
            connector.lastErrorStatus = -1;
            error = new BleError(24, status, "process timeout");
        } else {
            error = new BleError(24, "process timeout");
        }
        connector.releaseWithState(ConnectState.DISCONNECTED, error);
    }

    public static void setConnectState(final BleConnector connector, final ConnectState state, final BleError error) {
        // Posts through BleHandler.getWorkerHandler(), not this connector's workerHandler, which
        // releaseWithState stops right after calling this.
        BleHandler.getWorkerHandler().post(new ConnectStateRunnable(connector, state, error));
    }

    public static void discoverServices(BleConnector connector) {
        // Synchronized on the connector, so it never overlaps code holding that monitor for
        // currentRequest. A discovery started while the connect timeout is pending gets a 5 s
        // discovery timeout, which onServicesDiscovered requires to still be pending before it
        // accepts the result.
        synchronized (connector) {
            BleLogger.i(TAG, "discoverServices");
            connector.lastErrorStatus = 101;
            try {
                BluetoothGatt gatt = connector.bluetoothGatt;
                if (gatt == null) {
                    BleLogger.e(TAG, "discoverServices bluetoothGatt is null");
                } else if (gatt.discoverServices()) {
                    BleLogger.i(TAG, "discoverServices true");
                    connector.discoverRetryCount = 0;
                    Handler handler = connector.workerHandler;
                    if (handler != null && handler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                        connector.workerHandler.sendEmptyMessageDelayed(MSG_DISCOVER_SERVICE_TIMEOUT, 5000L);
                    }
                } else {
                    BleLogger.i(TAG, "discoverServices false and clearGattCache");
                    // A false from discoverServices is retried twice, 1 s apart, after clearing
                    // the GATT cache. The counter resets on success and on the third false, where
                    // the discovery timeout is sent at once.
                    if (++connector.discoverRetryCount < 3) {
                        BleUtil.clearGattCache(connector.bluetoothGatt);
                        Handler handler = connector.workerHandler;
                        if (handler != null) {
                            handler.postDelayed(new DiscoverServicesTask(connector), 1000L);
                        }
                    } else {
                        connector.discoverRetryCount = 0;
                        Handler handler = connector.workerHandler;
                        if (handler != null && handler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                            connector.workerHandler.sendEmptyMessage(MSG_DISCOVER_SERVICE_TIMEOUT);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are only logged; a pending connect timeout, if any, then ends the
                // attempt.
                BleLogger.e(TAG, "discoverServices Exception:" + ExceptionUtils.getStackMessage(e));
            }
        }
    }

    /**
     * connect chain phase 1
     */
    public final boolean doConnect() {
        // Runs on the worker when dispatched and on the GATT callback thread when
        // onConnectionStateChange retries; both paths need the connect operation to be the current
        // one, or nothing is attempted.
        boolean result = true;

        try {
            BleOperation currentRequest = this.currentRequest;
            if (currentRequest instanceof WrappedVoidCallbackOperation) {
                // CONNECTING is posted on every attempt, retries included.
                BleHandler.getWorkerHandler().post(new ConnectStateRunnable(this, ConnectState.CONNECTING, null));

                BleLogger.i(TAG, "doConnectWork mac:" + this.device.getMac());

                // Returns false without any release; when dispatched from the worker, the caller
                // then drops the connect timeout and moves on.
                if (TextUtils.isEmpty(this.device.getMac())) {
                    BleLogger.e(TAG, "doConnectWork mac is null and return");
                    return false;
                }

                for (BluetoothDevice bondDevice : BleUtil.getSystemBondedDevices()) {
                    BleLogger.i(TAG, "doConnectWorked bond device mac:" + bondDevice.getAddress() + "   name:"
                            + bondDevice.getName() + " state:" + bondDevice.getBondState());
                }

                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(this.device.getMac());
                // A disabled adapter stores DISCONNECTED directly, without posting a state change
                // or failing callbacks.
                if (!BleUtil.isBleEnabled()) {
                    BleLogger.e(TAG, "doConnectWork ble close and return");
                    this.connectState = ConnectState.DISCONNECTED;
                    return false;
                }

                // Per-attempt state is reset so a retried connect can claim a new success and run
                // a new round of profile checks.
                this.profileCheckFailCount = 0;
                synchronized (this.connectLock) {
                    connectProcessing = false;
                }
                // Closing the previous client means its late callbacks fail the gatt !=
                // bluetoothGatt check and are closed there; the 100 ms pause comes before the new
                // connectGatt call.
                if (bluetoothGatt != null) {
                    BleLogger.e(TAG, "doConnectWorked bluetoothGatt.close bluetoothGatt=" + bluetoothGatt);
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                    Thread.sleep(100);
                }

                // autoConnect false makes a direct connection attempt; from API 23, TRANSPORT_LE
                // forces the LE transport on dual-mode devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    bluetoothGatt = bluetoothDevice.connectGatt(BleEngine.getAppContext(), false, gattCallback,
                            BluetoothDevice.TRANSPORT_LE);
                } else {
                    bluetoothGatt = bluetoothDevice.connectGatt(BleEngine.getAppContext(), false, gattCallback);
                }

                BleLogger.i(TAG, "doConnectWorked bluetoothGatt=" + bluetoothGatt);
                // true only means the attempt was started; the outcome arrives in
                // onConnectionStateChange.
                return true;
            } else {
                result = false;
                BleLogger.e(TAG, "doConnectWork mac:" + this.device.getMac() + "not ConnectRequest now and return");
            }

        } catch (Exception e) {
            BleLogger.e(TAG, "doConnectWorked Exception:" + ExceptionUtils.getStackMessage(e));
            result = false;

            // Exceptions, for instance getRemoteDevice rejecting a malformed address, release with
            // FAILURE, which also fails every pending callback.
            BleError error = new BleError(6, e.getMessage());
            releaseWithState(ConnectState.FAILURE, error);
        }
        return result;
    }

    /**
     * Returns true only when requestMtu was accepted, so the caller keeps the MTU timeout armed
     * and waits for onMtuChanged. Each false return first answers the callback: an error for a
     * missing client or a lost connection, and success when the request is refused or cannot be
     * made, so the MTU step alone never fails the chain.
     */
    private boolean doMtuWorked(final AsyncBleCallback<Void, BleError> callback) {
        boolean result = true;
        String errorMsg = "";

        BleLogger.i(TAG, "doMtuWorked requestMtu=" + this.device.isRequestMtu());
        if (null == this.bluetoothGatt) {
            result = false;
            errorMsg = "bluetoothGatt is null";
            if (null != callback) {
                callback.sendFailureMessage(new BleError(8, errorMsg));
            }
            return result;
        }

        if (!isConnected()) {
            result = false;
            errorMsg = "device is not connect";

            if (null != callback) {
                callback.sendFailureMessage(new BleError(5, errorMsg));
            }

            return result;
        }

        if (null != this.config && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //request mtu
            int mtu = 23;
            // Asks for 23, the default, unless the device wants a larger MTU, in which case the
            // configured value is requested; the peer may grant less, and the granted value
            // arrives in onMtuChanged.
            if (this.device.isRequestMtu()) {
                mtu = this.config.getMtu();
            }
            result = bluetoothGatt.requestMtu(mtu);
            if (result == false) {
                if (null != callback) {
                    callback.sendSuccessMessage(null);
                }
            }
        } else {
            result = false;
            if (null != callback) {
                callback.sendSuccessMessage(null);
            }
        }

        return result;
    }


    /**
     * Shared by onMtuChanged on the callback thread and the MTU timeout on the worker. It acts
     * only while an MTU operation is current, and both callers check that MSG_MTU_TIMEOUT is gone
     * or removed first, so normally only one of them gets here for a given exchange.
     */
    public static void handleMtuSuccess(BleConnector connector, int mtu) {
        BleOperation currentRequest = connector.currentRequest;

        if (currentRequest instanceof VoidCallbackOperation) {
            VoidCallbackOperation mtuOperation = (VoidCallbackOperation) currentRequest;

            BleLogger.i(TAG, "onMtuChanged isEnablePhy2M=" + connector.device.isEnablePhy2M());
            // 2M PHY is requested only on API 26 and above, when the device enables it and the
            // adapter supports it; the outcome comes back through onPhyUpdate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && connector.device.isEnablePhy2M()) {
                //enable 2M phy
                BleLogger.i(TAG, "onMtuChanged SDK >=26");
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (null == connector.bluetoothGatt || null == bluetoothAdapter
                        || !bluetoothAdapter.isLe2MPhySupported()) {
                    BleLogger.e(TAG, "onMtuChanged bluetoothAdapter is not supported 2M phy");
                } else {
                    BleLogger.i(TAG, "onMtuChanged bluetoothAdapter is supported 2M phy");
                    connector.bluetoothGatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK,
                            BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                }
            }

            // The granted MTU goes to the connection listener before the operation's own callback,
            // and only then is the slot freed and the next operation scheduled.
            if (null != connector.connectCallback) {
                connector.connectCallback.sendMtuChangedMessage(mtu);
            }

            AsyncBleCallback<Void, BleError> callback = mtuOperation.callback;
            if (null != callback) {
                callback.sendSuccessMessage(null);
            }

            synchronized (connector) {
                connector.currentRequest = null;
            }
            connector.scheduleNextRequest();
        }
    }

    /**
     * The cache is consulted only when both UUIDs are given. On a miss it asks the live client's
     * service directly; it returns null when there is no client or nothing matches.
     */
    public final BluetoothGattCharacteristic getCharacteristic(UUID serviceUUId, UUID characteristUUId) {
        //先在缓存中找, 找到就返回, 找不到去系统文件中找
        BluetoothGattCharacteristic character = null;
        Map<UUID, BluetoothGattCharacteristic> characMap = null;
        if (null != serviceUUId && null != characteristUUId) {
            characMap = serviceMap.get(serviceUUId);
            if (null != characMap) {
                character = characMap.get(characteristUUId);
            }
        }
        if (null == character) {
            if (null == bluetoothGatt) {
                return character;
            }
            BluetoothGattService gattService = bluetoothGatt.getService(serviceUUId);
            if (null != gattService) {
                character = gattService.getCharacteristic(characteristUUId);
            }
        }

        return character;
    }

    // 将服务和特征保存下来
    // 作用: 底层真实需要的是一个BluetoothGattCharacter对象
    public static boolean refreshProfile(BleConnector connector) {
        // Builds a fresh map first and then swaps its contents into connector.serviceMap with
        // clear and putAll, so the map object others hold stays the same. Services listed twice
        // under one UUID share one inner map: entries A{x} and A{x, y} give A → {x, y}, the later
        // x winning. Returns false when the client lists no services, which onServicesDiscovered
        // treats as a failed profile check.
        boolean result = true;
        String errorMsg = "";

        if (null == connector.bluetoothGatt) {
            result = false;
            errorMsg = "bluetoothGatt is null";
            BleLogger.e(TAG, "refreshProfile " + errorMsg);
            return result;
        }

        if (null == connector.serviceMap) {
            connector.serviceMap = new HashMap<>();
        }
        List<BluetoothGattService> serviceList = connector.bluetoothGatt.getServices();
        BleLogger.d(TAG, "refreshProfile serviceList=" + serviceList.size());
        Map<UUID, Map<UUID, BluetoothGattCharacteristic>> serviceMap = new HashMap<>(serviceList.size());
        for (BluetoothGattService service : serviceList) {
            Map<UUID, BluetoothGattCharacteristic> characMap = serviceMap.get(service.getUuid());
            List<BluetoothGattCharacteristic> characList = service.getCharacteristics();
            if (null == characMap) {
                characMap = new HashMap<>(characList.size());
                serviceMap.put(service.getUuid(), characMap);
            }
            for (BluetoothGattCharacteristic item : characList) {
                characMap.put(item.getUuid(), item);
            }
        }

        connector.serviceMap.clear();
        connector.serviceMap.putAll(serviceMap);

        BleLogger.i(TAG, "refreshProfile serviceMap：" + connector.serviceMap.size());
        result = connector.serviceMap.isEmpty() ? false : true;
        return result;
    }

    /**
     * Only posts a message, so it can be called from any thread and never runs an operation
     * inline; with no worker it does nothing.
     */
    public final void scheduleNextRequest() {
        try {
            if (null != this.workerHandler) {
                this.workerHandler.sendEmptyMessage(MSG_SCHEDULE_NEXT);
            }
        } catch (Exception e) {
            BleLogger.e(TAG, "scheduleNextRequest Exception:" + ExceptionUtils.getStackMessage(e));
        }
    }

    /**
     * Marks the connect success as being processed.
     *
     * @return true if it was already being processed
     */
    public final boolean beginConnectProcessing() {
        // Test-and-set under connectLock: the first call after doConnect returns false and claims
        // the success, and every later call returns true until doConnect clears the flag.
        synchronized (connectLock) {
            boolean result = connectProcessing;
            if (!connectProcessing) {
                connectProcessing = true;
            }
            return result;
        }
    }

    /**
     * Fails the current operation first, then drains the queue in order, failing each queued
     * operation with the same error, and finally empties both so no stale work is left behind.
     */
    public static void disconnectCallback(BleConnector connector, BleError bleError) {
        try {
            BleOperation operation;
            synchronized (connector) {
                operation = connector.currentRequest;
            }

            if (operation != null) {
                AsyncBleCallback<?, BleError> callback = operation.getCallback();
                if (callback != null) {
                    callback.sendFailureMessage(bleError);
                }
            }

            while (connector.requestQueue.peek() != null) {
                operation = connector.requestQueue.poll();
                if (null != operation) {
                    AsyncBleCallback<?, BleError> callback = operation.getCallback();
                    if (callback != null) {
                        callback.sendFailureMessage(bleError);
                    }
                }
            }

            synchronized (connector) {
                connector.currentRequest = null;
            }
            connector.requestQueue.clear();
        } catch (Exception e) {
            BleLogger.e(TAG, "disconnectCallback Exception:" + ExceptionUtils.getStackMessage(e));
        }

    }

    /**
     * Sends the single chunk at index writeType and advances writeType before the write call, so a
     * failed write still moves the index. Example with three chunks: the worker sends chunk 0
     * (writeType 1), onCharacteristicWrite sends 1 and then 2 (writeType 3), and the next callback
     * sees 3 >= 3 and reports success. Failures go to the callback and return false; true means
     * the chunk was handed to the stack.
     */
    public final boolean doWriteNoResponseWorked(final ChunkedWriteOperation writeOperation, AsyncBleCallback<Void, BleError> callback) {
        UUID serviceUUId = writeOperation.serviceUuid;
        UUID characteristUUId = writeOperation.characteristicUuid;

        if (null == bluetoothGatt) {
            BleLogger.e(TAG, "BleConnector.doWriteNoResponseWorked mBluetoothGatt is null");
            if (null != callback) {
                callback.sendFailureMessage(new BleError(8,
                        "doWriteNoResponseWorked mBluetoothGatt is null"));
            }
            return false;
        }

        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUId, characteristUUId);

        if (null == characteristic) {
            BleLogger.e(TAG, "BleConnector.doWriteNoResponseWorked character is null, service:"
                    + BleUUIDUtil.getValue(serviceUUId) + " character:" + BleUUIDUtil .getValue(characteristUUId));
            if (null != callback) {
                callback.sendFailureMessage(new BleError(9,
                        "doWriteNoResponseWorkedWorked character is null"));
            }
            return false;
        }


        if (!BleUtil.isCharacteristicNoRspWritable(characteristic)) {
            BleLogger.e(TAG, "BleConnector.doWriteNoResponseWorked character is not writable, service:"
                    + BleUUIDUtil.getValue(serviceUUId) + " character:" + BleUUIDUtil .getValue(characteristUUId));

            if (null != callback) {
                callback.sendFailureMessage(new BleError(12,
                        "doWriteNoResponseWorkedWorked character is not writable"));
            }
            return false;
        }

        byte[] data = writeOperation.chunks.get(writeOperation.writeType);
        if (data == null) {
            // A null chunk is written as an empty array.
            data = ByteUtil.EMPTY_BYTES;
        }
        BleLogger.d(TAG, "BleConnector.doWriteNoResponseWorked " + BleUUIDUtil.getValue(serviceUUId) + " "
                + BleUUIDUtil .getValue(characteristUUId) + " index:" + writeOperation.writeType + " len:"
                + data.length + " value:" + ByteUtil.byteToString(data));
        writeOperation.writeType++;
        characteristic.setValue(data);

        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        if (!isConnected()) {
            BleLogger.e(TAG, "device is not connect when doWriteNoResponseWorked");
            if (null != callback) {
                callback.sendFailureMessage(new BleError(5, "device is not connect"));
            }
            return false;
        } else {
            boolean result = bluetoothGatt.writeCharacteristic(characteristic);
            if (false == result) {
                BleLogger.e(TAG, "BleConnector.doWriteNoResponseWorked writeCharacter false, service:"
                        + BleUUIDUtil.getValue(serviceUUId) + " character:" + BleUUIDUtil .getValue(characteristUUId)
                        + " value:" + ByteUtil.byteToString(characteristic.getValue()));

                BleError error = new BleError(16, "doWriteNoResponseWorkedWorked writeCharacter false");
                if (null != callback) {
                    callback.sendFailureMessage(error);
                }
                return result;
            }
        }
        return true;
    }

    /**
     * Follows setNotification for indications but reports nothing: every failed step just returns
     * false. Enabling writes ENABLE_INDICATION_VALUE to the configuration descriptor; disabling
     * writes DISABLE_NOTIFICATION_VALUE, which clears both the notification and the indication
     * bits.
     */
    public final boolean doIndication(UUID serviceUUId, UUID characteristUUId, boolean enable, AsyncBleCallback<DescriptorWriteResult,
            BleError> callback) {

        if (null == bluetoothGatt) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = getCharacteristic(null, null);

        if (null == characteristic) {
            return false;
        }

        if (!BleUtil.isCharacteristicIndicatable(characteristic)) {
            return false;
        }
        if (!isConnected()) {
            BleLogger.e(TAG, "device is not connect when doIndicationWorked");
            return false;
        } else {
            boolean result = bluetoothGatt.setCharacteristicNotification(characteristic, enable);
            if (false == result) {
                return false;
            }

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                return false;
            }

            result = descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE :
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (false == result) {
                return false;
            }

            // The connection is checked again right before the descriptor write, since a release
            // on another thread may have changed the state during the steps above.
            if (!isConnected()) {
                BleLogger.e(TAG, "device is not connect when writeDescriptor");
                result = false;
                return result;
            }

            result = bluetoothGatt.writeDescriptor(descriptor);
            if (false == result) {
                return result;
            }
        }
        return true;
    }

    /**
     * Returns true once the descriptor write is handed to the stack, with the result arriving in
     * onDescriptorWrite. Each failed step sends the callback its own error code and returns false,
     * which makes the worker drop the operation. setCharacteristicNotification only enables
     * delivery on this side; the descriptor write is what asks the device to send.
     */
    public final boolean setNotification(final UUID serviceUUId, final UUID characteristUUId, final boolean enable,
                                         final AsyncBleCallback<DescriptorWriteResult, BleError> callback) {
        if (null == bluetoothGatt) {
            if (null != callback) {
                callback.sendFailureMessage(new BleError(8, "bluetoothGatt is null"));
            }
            return false;
        }

        BluetoothGattCharacteristic character = getCharacteristic(serviceUUId, characteristUUId);
        if (null == character) {
            if (null != callback) {
                callback.sendFailureMessage(new BleError(9,
                        "character is null"));
            }
            return false;
        }

        if (!BleUtil.isCharacteristicNotifiable(character)) {
            if (null != callback) {
                callback.sendFailureMessage(new BleError(13,
                        "character is not notifiable"));
            }
            return false;
        }

        boolean result = bluetoothGatt.setCharacteristicNotification(character, enable);
        if (!result) {
            if (null != callback) {
                callback.sendFailureMessage(new BleError(17,
                        "setCharacteristicNotification return false"));
            }
            return false;
        }

        BluetoothGattDescriptor descriptor = character.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (null == descriptor) {
            if (null != callback) {
                callback.sendFailureMessage(new BleError(19,
                        "getDescriptor for notify null"));
            }
            return false;
        }

        result = descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (false == result) {
            if (null != callback) {
                callback.sendFailureMessage(new BleError(22, "setValue for notify descriptor failed"));
            }
            return false;
        }

        if (!isConnected()) {
            if (null != callback) {
                callback.sendFailureMessage(new BleError(5, "device is not connect"));
            }
            return false;
        } else {
            result = bluetoothGatt.writeDescriptor(descriptor);
            if (!result) {
                if (null != callback) {
                    callback.sendFailureMessage(new BleError(21, "writeDescriptor return false"));
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Kept as one instance so removeCallbacks can cancel it: onConnectionStateChange and an
     * accepted onServicesDiscovered remove it, and a failed profile check posts it again 1 s
     * later.
     */
    public Runnable discoverServicesRunnable = new Runnable() {
        @Override
        public void run() {
            BleLogger.i(TAG, "BluetoothGatt.discoverServices (while onServicesDiscovered checkProfile)");
            discoverServices(BleConnector.this);
        }
    };

    /**
     * Each method first closes and ignores callbacks from any client other than the current
     * bluetoothGatt, as happens after doConnect replaced it. The queue-related methods then return
     * once the worker is gone, so events after a release are dropped.
     */
    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onConnectionStateChange gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }

            BleLogger.i(TAG, "onConnectionStateChange status:" + status + " newState:" + newState + " mac=" + (device != null ? device.getMac() : ""));

            // Read once, as releaseWorker may null the field on another thread.
            final Handler workerHandler = BleConnector.this.workerHandler;
            if (null == workerHandler || false == isWorkerReady()) {
                return;
            }

            // Any connection change ends a pending MTU wait by dropping its timeout message.
            if (workerHandler.hasMessages(MSG_MTU_TIMEOUT)) {
                workerHandler.removeMessages(MSG_MTU_TIMEOUT);
            }

            // A rediscovery queued by a failed profile check is cancelled as well.
            workerHandler.removeCallbacks(discoverServicesRunnable);

            //status: is connect status that gatt error by kernel
            //newState: is current ble state
            if (workerHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {             //connecting
                BleLogger.i(TAG, "onConnectionStateChange is connecting status now");

                // A duplicate success for this attempt, or one after CONNECTED, is ignored.
                // Otherwise the recorded status is cleared, any old discovery timeout is dropped,
                // and after a 500 ms pause on this callback thread discovery starts.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (true == beginConnectProcessing()) {
                        BleLogger.e(TAG, "onConnectionStateChange is processing connect success and return");
                        return;
                    } else if (true == isConnected()) {
                        BleLogger.e(TAG, "onConnectionStateChange is connected already and return");
                        return;
                    }
                    lastErrorStatus = -1;

                    if (workerHandler.hasMessages(MSG_DISCOVER_SERVICE_TIMEOUT)) {
                        workerHandler.removeMessages(MSG_DISCOVER_SERVICE_TIMEOUT);
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    discoverServices(BleConnector.this);

                    return;
                }

                if (workerHandler.hasMessages(MSG_DISCOVER_SERVICE_TIMEOUT)) {
                    workerHandler.removeMessages(MSG_DISCOVER_SERVICE_TIMEOUT);
                }

                // Failure inside the connect window: the GATT status is kept for the error,
                // GATT_FAILURE releases with FAILURE at once, otherwise elapsed time decides.
                // Example with a 10 s connect timeout: a drop 4 s after dispatch reconnects
                // through doConnect on this thread, while one at 12 s releases with FAILURE.
                lastErrorStatus = status;
                connectFailureCount++;

                long connectDuration = System.currentTimeMillis() - connectStartTime;       //how long connected
                BleLogger.e(TAG, "onConnectionStateChange connectTimeout:" + config.getConnectTimeout() / 1000
                        + "s, connectDuration:" + connectDuration / 1000 + "s");
                if (handleBleException(status, newState)) {
                    return;
                }

                if (connectDuration < config.getConnectTimeout()) {
                    BleLogger.e(TAG, "onConnectionStateChange retry connect connectFailureCount=" + connectFailureCount);
                    doConnect();
                } else {
                    BleLogger.e(TAG, "onConnectionStateChange connect fail connectFailureCount=" + connectFailureCount);

                    BleError error = new BleError(5, status, "onConnectionStateChange status:" + status
                            + " newState:" + newState);
                    releaseWithState(ConnectState.FAILURE, error);
                }
            } else {    //disconnect
                // No connect timeout pending means the connect window has closed; GATT_FAILURE
                // releases as FAILURE, and any other state besides a successful connection
                // releases as DISCONNECTED.
                if (workerHandler.hasMessages(MSG_DISCOVER_SERVICE_TIMEOUT)) {
                    workerHandler.removeMessages(MSG_DISCOVER_SERVICE_TIMEOUT);
                }
                BleLogger.e(TAG, "onConnectionStateChange is not connecting status now");
                if (handleBleException(status, newState)) {
                    return;
                }

                if (status != BluetoothGatt.GATT_SUCCESS || newState != BluetoothProfile.STATE_CONNECTED) {
                    BleError error = new BleError(2, status, "onConnectionStateChange status:" + status
                            + " newState:" + newState);
                    releaseWithState(ConnectState.DISCONNECTED, error);
                }
            }

        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onServicesDiscovered gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }
            BleLogger.i(TAG, "onServicesDiscovered status:" + status);

            final Handler workerHandler = BleConnector.this.workerHandler;
            if (null == workerHandler || false == isWorkerReady()) {
                return;
            }

            // A failed discovery status is ignored here and left to the discovery or connect
            // timeout.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BleLogger.e(TAG, "onServicesDiscovered status is not success and return");
                return;
            }

            // These checks accept a result only inside the connect window, before CONNECTED, and
            // while the discovery started by discoverServices is still timed; a late or duplicate
            // result is dropped.
            if (!workerHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
                BleLogger.e(TAG, "onServicesDiscovered connect is timeout already and return");
                return;
            }

            if (isConnected()) {
                BleLogger.e(TAG, "onServicesDiscovered connected already and return");
                return;
            }

            if (!workerHandler.hasMessages(MSG_DISCOVER_SERVICE_TIMEOUT)) {
                BleLogger.e(TAG, "onServicesDiscovered discover timeout and return");
                return;
            }

            // This result completes discovery, so its timeout and any pending rediscovery are
            // cancelled before the services are cached.
            workerHandler.removeMessages(MSG_DISCOVER_SERVICE_TIMEOUT);
            workerHandler.removeCallbacks(discoverServicesRunnable);

            BleLogger.i(TAG, "onServicesDiscovered success and refreshProfile mac=" + device.getMac());

            if (refreshProfile(BleConnector.this) == true) {
                // With getDelayCallback() above 0, CONNECTED is posted that many milliseconds
                // later through the UI handler; otherwise it is posted at once.
                if (device.getDelayCallback() > 0) {
                    BleHandler.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setConnectState(BleConnector.this, ConnectState.CONNECTED, null);
                        }
                    }, device.getDelayCallback());
                } else {
                    setConnectState(BleConnector.this, ConnectState.CONNECTED, null);
                }

            } else {
                BleLogger.e(TAG, "onServicesDiscovered checkProfile false mac=" + device.getMac());
                // An empty profile retries discovery after 1 s; the fourth consecutive empty
                // result (counter 4 > 3) resets the counter and releases with FAILURE.
                profileCheckFailCount++;
                if (profileCheckFailCount > 3) {            //failure after 3 times
                    profileCheckFailCount = 0;

                    BleError error = new BleError(5, status, "checkProfile fail more than 3");
                    releaseWithState(ConnectState.FAILURE, error);

                } else {
                    if (workerHandler != null) {
                        workerHandler.postDelayed(discoverServicesRunnable, 1000);
                    }
                }

            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onCharacteristicChanged gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }

            // New UUID objects equal to the characteristic's own are handed on to the listener.
            final UUID serviceUUID = UUID.fromString(characteristic.getService().getUuid().toString());
            final UUID characUUID = UUID.fromString(characteristic.getUuid().toString());

            // Null or empty values are only logged. The bytes are copied, so what the listener
            // receives does not depend on the characteristic object later.
            if (null != characteristic.getValue() && characteristic.getValue().length > 0) {
                final byte[] value = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
                BleLogger.d(TAG, "onCharacteristicChanged " + BleUUIDUtil .getValue(serviceUUID) + " " + BleUUIDUtil .getValue(characUUID) + " " +
                        ByteUtil.byteToString(value) + " len:" + characteristic.getValue().length);

                // Checked after logging: notifications that arrive after a release are logged but
                // not delivered.
                if (false == isWorkerReady()) {
                    return;
                }

                if (connectCallback != null) {
                    connectCallback.sendReceiveBytesMessage(serviceUUID, characUUID, value);
                }
            } else {
                BleLogger.e(TAG, "onCharacteristicChanged " + BleUUIDUtil .getValue(serviceUUID) + " " + BleUUIDUtil .getValue(characUUID) + " value=null");
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onCharacteristicRead gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }

            BleLogger.d(TAG, "onCharacteristicRead status:" + status + "   " + ByteUtil.byteToString(characteristic.getValue()));

            final Handler workerHandler = BleConnector.this.workerHandler;
            if (null == workerHandler || false == isWorkerReady()) {
                return;
            }

            // A missing process timeout means the read already timed out and was handled there, so
            // this late result is dropped; otherwise only a NullReadOperation is finished.
            if (workerHandler.hasMessages(MSG_PROCESS_TIMEOUT)) {
                workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
            } else {
                BleLogger.e(TAG, "onCharacteristicRead is timeout");
                return;
            }

            if (currentRequest instanceof NullReadOperation) {
                clearCurrentRequest(BleConnector.this);
                scheduleNextRequest();
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onCharacteristicWrite gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }

            final Handler workerHandler = BleConnector.this.workerHandler;
            if (null == workerHandler || false == isWorkerReady()) {
                return;
            }

            // Completion depends on the current operation type: a with-response write must still
            // have its process timeout pending and returns the characteristic and status in a
            // WriteResult, while the no-response variants have no timeout to check.
            if (currentRequest instanceof WriteOperation) {
                WriteOperation writeOperation = (WriteOperation) currentRequest;
                if (workerHandler.hasMessages(MSG_PROCESS_TIMEOUT)) {
                    workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
                } else {
                    BleLogger.e(TAG, "onCharacteristicWrite is timeout");
                    return;
                }

                //callback
                AsyncBleCallback<WriteResult, BleError> writeCallback = writeOperation.callback;
                if (null != writeCallback) {
                    WriteResult result = new WriteResult();
                    result.characteristic = characteristic;
                    result.status = status;
                    writeCallback.sendSuccessMessage(result);
                }

                clearCurrentRequest(BleConnector.this);
                scheduleNextRequest();
            } else if (currentRequest instanceof VoidWriteOperation) {
                VoidWriteOperation operation = (VoidWriteOperation) currentRequest;
                //callback
                AsyncBleCallback<Void, BleError> writeCallback = operation.callback;
                if (null != writeCallback) {
                    writeCallback.sendSuccessMessage(null);
                }

                clearCurrentRequest(BleConnector.this);
                scheduleNextRequest();
            } else if (currentRequest instanceof ChunkedWriteOperation) {
                // Chunked writes have no process timeout. Each write callback either sends the
                // next chunk on this thread or finishes the request, also when that send fails.
                ChunkedWriteOperation operation = (ChunkedWriteOperation) currentRequest;

                // all chunks written: finish, else write the next chunk
                if (operation.writeType >= operation.chunks.size()) {
                    AsyncBleCallback<Void, BleError> writeCallback = operation.callback;

                    //callback
                    if (null != writeCallback) {
                        writeCallback.sendSuccessMessage(null);
                    }

                    clearCurrentRequest(BleConnector.this);
                    scheduleNextRequest();
                } else if (!doWriteNoResponseWorked(operation, operation.callback)) {
                    clearCurrentRequest(BleConnector.this);
                    scheduleNextRequest();
                }
            }
        }

        @Override
        public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onDescriptorRead gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }

            BleLogger.d(TAG, "onDescriptorRead status:" + status);

            final Handler workerHandler = BleConnector.this.workerHandler;
            if (null == workerHandler || false == isWorkerReady()) {
                return;
            }

            // Once its timeout is confirmed still pending, whatever operation is current is
            // finished.
            if (workerHandler.hasMessages(MSG_PROCESS_TIMEOUT)) {
                workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
            } else {
                BleLogger.e(TAG, "onDescriptorRead is timeout");
                return;
            }

            clearCurrentRequest(BleConnector.this);
            scheduleNextRequest();
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onDescriptorWrite gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }

            BleLogger.d(TAG, "onDescriptorWrite status:" + status);

            final Handler workerHandler = BleConnector.this.workerHandler;
            if (null == workerHandler || false == isWorkerReady()) {
                return;
            }

            if (workerHandler.hasMessages(MSG_PROCESS_TIMEOUT)) {
                workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
            } else {
                BleLogger.e(TAG, "onDescriptorWrite is timeout, status=" + status);
                return;
            }

            //callback
            if (currentRequest instanceof DescriptorWriteOperation) {
                DescriptorWriteOperation writeCallback = (DescriptorWriteOperation) currentRequest;
                if (writeCallback.callback != null) {
                    DescriptorWriteResult result = new DescriptorWriteResult();
                    result.descriptor = descriptor;
                    result.status = status;
                    writeCallback.callback.sendSuccessMessage(result);
                }
            }

            // Every confirmed descriptor write frees the queue, whichever operation issued it;
            // only a DescriptorWriteOperation receives a result, carrying the write status inside
            // a success message.
            clearCurrentRequest(BleConnector.this);
            scheduleNextRequest();

        }

        @Override
        public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onReliableWriteCompleted gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }

            BleLogger.d(TAG, "onReliableWriteCompleted status:" + status);
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, int rssi, int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onReadRemoteRssi gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }
            BleLogger.i(TAG, "onReadRemoteRssi status:" + status + " rssi:" + rssi);

            final Handler workerHandler = BleConnector.this.workerHandler;
            if (null == workerHandler || false == isWorkerReady()) {
                return;
            }

            // Same timeout confirmation as the other completions before the RSSI operation is
            // finished.
            if (workerHandler.hasMessages(MSG_PROCESS_TIMEOUT)) {
                workerHandler.removeMessages(MSG_PROCESS_TIMEOUT);
            } else {
                BleLogger.e(TAG, "onDescriptorWrite is timeout");
                return;
            }

            clearCurrentRequest(BleConnector.this);
            scheduleNextRequest();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onMtuChanged gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }
            BleLogger.i(TAG, "onMtuChanged status:" + status + " mtu:" + mtu);

            final Handler workerHandler = BleConnector.this.workerHandler;
            if (null == workerHandler || false == isWorkerReady()) {
                return;
            }

            // A failed exchange is ignored here; the MTU timeout then finishes the operation and
            // reports 23.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            BleLogger.i(TAG, "BleConnector.onMtuChanged status:SUCCESS, and mtu:" + mtu);

            if (null != workerHandler) {
                // Whichever of this callback and MSG_MTU_TIMEOUT goes first finishes the
                // operation; once the timeout has fired, this callback finds the message gone and
                // returns.
                if (workerHandler.hasMessages(MSG_MTU_TIMEOUT)) {
                    workerHandler.removeMessages(MSG_MTU_TIMEOUT);
                } else {
                    BleLogger.e(TAG, "doMtuCallback is timeout");
                    return;
                }
            }

            BleConnector.handleMtuSuccess(BleConnector.this, mtu);
        }

        // Not tied to the queue: a successful PHY change, such as the 2M request from
        // handleMtuSuccess, is forwarded to the connection listener.
        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onPhyUpdate gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }
            BleLogger.i(TAG, "onPhyUpdate status:" + status + " txPhy:" + txPhy + " rxPhy:" + rxPhy);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BleLogger.e(TAG, "onPhyUpdate status is not success and return");
                return;
            }

            if (null != connectCallback) {
                connectCallback.sendPhyUpdateMessage(txPhy, rxPhy);
            }
        }

        // Forwards a successful PHY read to the connection listener; failed reads are only logged.
        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            if (gatt != bluetoothGatt) {
                gatt.close();
                BleLogger.e(TAG, "onPhyRead gatt:" + gatt + " bluetoothGatt:" + bluetoothGatt);
                return;
            }
            BleLogger.i(TAG, "onPhyRead status:" + status + " txPhy:" + txPhy + " rxPhy:" + rxPhy);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BleLogger.e(TAG, "onPhyRead status is not success and return");
                return;
            }

            if (null != connectCallback) {
                connectCallback.sendPhyReadMessage(txPhy, rxPhy);
            }
        }
    };

    /**
     * False once releaseWorker has run; GATT callbacks use it to drop events that arrive after a
     * release.
     */
    public final boolean isWorkerReady() {
        if (workerHandler == null) {
            BleLogger.e(TAG, "workerHandler is null");
            return false;
        }
        return true;
    }

    /**
     * Callers must schedule the next operation themselves, as the gattCallback completions do
     * right after calling this.
     */
    public static void clearCurrentRequest(BleConnector connector) {
        synchronized (connector) {
            connector.currentRequest = null;
        }
    }

    /**
     * Releases with FAILURE when the status is a GATT failure.
     *
     * @return true if the status was handled as a GATT failure
     */
    public final boolean handleBleException(int status, int newState) {
        // Only GATT_FAILURE counts; other statuses return false and are left to the caller's retry
        // or disconnect handling in onConnectionStateChange.
        boolean ret = false;
        if (status == BluetoothGatt.GATT_FAILURE) {
            BleError error = new BleError(200, status, "onConnectionStateChange status:" + status
                    + " newState:" + newState);
            releaseWithState(ConnectState.FAILURE, error);
            ret = true;
        }

        if (ret) {
            BleLogger.e(TAG, "onConnectionStateChange ble exception status=" + status + "   newState=" + newState);
        }
        return ret;
    }

}
