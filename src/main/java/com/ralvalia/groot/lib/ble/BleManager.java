/*
 * Owns one Bluetooth LE link and runs all work on it through one worker Handler that every
 * instance shares. connect opens the GATT link; the callbacks then request the MTU when asked,
 * discover services and can prefer 2M PHY before reporting success. Notify, read and write calls
 * are queued and started one at a time by next. finishCurrent ends each one on its matching GATT
 * callback or a 10 s timeout, then starts the next. A disconnect or a lost link closes the GATT,
 * fails every pending request with code 2 and tells the listeners.
 */
package com.ralvalia.groot.lib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.ralvalia.common.ble.stack.BleCipher;
import com.ralvalia.groot.lib.ble.blerequest.BaseRequest;
import com.ralvalia.groot.lib.ble.blerequest.ConnectRequest;
import com.ralvalia.groot.lib.ble.blerequest.NotifyRequest;
import com.ralvalia.groot.lib.ble.blerequest.ReadCharacterRequest;
import com.ralvalia.groot.lib.ble.blerequest.WriteCharacterRequest;
import com.ralvalia.groot.lib.ble.blerequest.WriteCharacterWithoutRspRequest;
import com.ralvalia.groot.lib.ble.requestresult.DescriptorWriteResult;
import com.ralvalia.groot.lib.ble.requestresult.ReadResult;
import com.ralvalia.groot.lib.ble.requestresult.WriteResult;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.thread.MessageHandlerThread;
import com.ralvalia.groot.lib.log.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One GATT connection: connects (MTU, service discovery, PHY), then runs the notify, read and
 * write requests one at a time, as GATT allows, on one worker thread. Values on the RC4
 * characteristic are encrypted and decrypted with the bind token. Failures: 47 Bluetooth off,
 * 2 disconnected, 27 timeout, -1 otherwise.
 */
public class BleManager {
    private static final String TAG = "groot-ble";
    /**
     * The standard Bluetooth client characteristic configuration descriptor, written to turn
     * notifications on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The whole connect, from connectGatt to discovered services, must finish within 15 s or it
     * fails with 27.
     */
    private static final long CONNECT_TIMEOUT = 15000L;
    /**
     * Each queued request gets 10 s from its start to its GATT callback.
     */
    private static final long REQUEST_TIMEOUT = 10000L;
    private static final int STATE_DISCONNECTED = 0;
    /**
     * Connecting covers the GATT link, the MTU exchange and discovery; the state becomes connected
     * only after discovery.
     */
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Static, so every BleManager in the process runs on the same thread and their work shares one
     * message queue.
     */
    private static Handler worker;

    /**
     * Changes to queue, current, gatt, pacing and state happen in runnables posted here, one at a
     * time.
     */
    private final Handler handler = worker();
    /**
     * Copy-on-write, so a listener can be added or removed from another thread while closeLink or
     * dispatch iterates the list.
     */
    private final List<ManagerListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Requests waiting to start, oldest first; current holds the one in flight.
     */
    private final LinkedList<BaseRequest> queue = new LinkedList<>();
    /**
     * The primary listener, told of each event before the others.
     */
    private ManagerListener managerListener;
    private String mac;
    private int pid;
    /**
     * When null or empty, values on the RC4 characteristic pass through unchanged.
     */
    private byte[] token;
    /**
     * When false, connect skips the MTU request and goes straight to service discovery.
     */
    private boolean openMtu;
    /**
     * Chooses between the mtu field and 247 as the MTU to request.
     */
    private boolean customMtu;
    private boolean enablePhy;
    /**
     * Starts at 23, the BLE default ATT MTU, and takes the granted value after a successful
     * exchange; with customMtu on, setMtu also sets the value requested.
     */
    private int mtu = 23;
    /**
     * Transmit and receive PHY; 1 is BluetoothDevice.PHY_LE_1M, replaced only by a successful
     * onPhyUpdate.
     */
    private int[] phys = {1, 1};
    private BluetoothGatt gatt;
    /**
     * volatile because isConnected and isConnecting read it from callers' threads while the worker
     * writes it.
     */
    private volatile int state = STATE_DISCONNECTED;
    private ConnectRequest connectRequest;
    private BaseRequest current;
    /**
     * Counts successful no-response writes since the last pause; other request kinds neither add
     * to it nor reset it.
     */
    private int unpacedWrites;
    /**
     * While true, next starts nothing, even when the queue holds other kinds of request.
     */
    private boolean pacing;
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // Runs only if neither connected nor failConnect removed it first.
            failConnect(new Error(27, "connect timeout"));
        }
    };
    private final Runnable requestTimeout = new Runnable() {
        @Override
        public void run() {
            // Fails the request in flight with 27 and moves on to the next queued one.
            finishCurrent(null, new Error(27, "gatt request timeout"));
        }
    };

    /**
     * Synchronized so that two managers created at once do not start two threads; nothing here
     * quits the thread.
     */
    private static synchronized Handler worker() {
        if (worker == null) {
            MessageHandlerThread thread = new MessageHandlerThread("BleManager-worker");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    public void setDevice(String mac, int pid) {
        // Must be set before connect, which upper-cases mac without a null check.
        this.mac = mac;
        this.pid = pid;
    }

    public void setToken(byte[] token) {
        // Read on each RC4 write, read and notification, so a new token applies to the very next
        // one.
        this.token = token;
    }

    public void setOpenMtu(boolean openMtu) {
        this.openMtu = openMtu;
    }

    public void setCustomMtu(boolean customMtu) {
        this.customMtu = customMtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * Returns the granted MTU after a connect, or the preset value when none was granted.
     */
    public int getMtu() {
        return mtu;
    }

    public void setEnablePhy(boolean enablePhy) {
        this.enablePhy = enablePhy;
    }

    public int[] getPhys() {
        return phys;
    }

    public boolean isConnected() {
        // True only after services are discovered, not as soon as the GATT link is up.
        return state == STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    public void setManagerListener(ManagerListener listener) {
        // Replaces any earlier primary listener.
        this.managerListener = listener;
    }

    public void addListener(ManagerListener listener) {
        // A listener already present is not added twice, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ManagerListener listener) {
        listeners.remove(listener);
    }

    public void connect(final AsyncCallback<Void, Error> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Answers at once when connected (success), connecting (-1) or the adapter is
                // missing or off (47); otherwise the answer comes when the attempt ends.
                if (state == STATE_CONNECTED) {
                    callback.sendSuccessMessage(null);
                    return;
                }
                if (state == STATE_CONNECTING) {
                    callback.sendFailureMessage(new Error(-1, "device connecting"));
                    return;
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null || !adapter.isEnabled()) {
                    callback.sendFailureMessage(new Error(47, "ble is closed"));
                    return;
                }
                Logger.logInfo(TAG, "BleManager.connect " + mac + " pid:" + pid);
                // getRemoteDevice accepts only upper-case addresses, so a lower-case mac is
                // converted first.
                BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase());
                // Set before connectGatt, so its state callbacks, posted to this same thread, find
                // the manager connecting.
                state = STATE_CONNECTING;
                connectRequest = new ConnectRequest(callback);
                // The timer starts before connectGatt, so a stack that never calls back still
                // fails the request after 15 s.
                handler.postDelayed(connectTimeout, CONNECT_TIMEOUT);
                // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE on
                // dual-mode devices.
                gatt = device.connectGatt(Ble.getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }
        });
    }

    public void disconnect(final AsyncCallback<Void, Error> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo(TAG, "BleManager.disconnect " + mac);
                // A pending connect fails with -1 without telling the listeners; only a finished
                // connection goes through closeLink and onDisconnected.
                if (state == STATE_CONNECTING) {
                    failConnect(new Error(-1, "disconnected while connecting"));
                } else if (state == STATE_CONNECTED) {
                    closeLink(ManagerDisconnectedCause.USER_DISCONNECT);
                }
                // A null callback is allowed, and success is reported even when nothing was
                // connected.
                if (callback != null) {
                    callback.sendSuccessMessage(null);
                }
            }
        });
    }

    /**
     * Enables notifications of the characteristic (its client configuration descriptor).
     */
    public void notifyCharacter(UUID serviceUuid, UUID characterUuid, AsyncCallback<DescriptorWriteResult, Error> callback) {
        // Queued like reads and writes; it succeeds once onDescriptorWrite confirms the descriptor
        // write.
        enqueue(new NotifyRequest(serviceUuid, characterUuid, callback));
    }

    public void readCharacter(UUID serviceUuid, UUID characterUuid, AsyncCallback<ReadResult, Error> callback) {
        // Succeeds with the value from onCharacteristicRead, decrypted when it comes from the RC4
        // characteristic.
        enqueue(new ReadCharacterRequest(serviceUuid, characterUuid, callback));
    }

    public void writeCharacter(UUID serviceUuid, UUID characterUuid, byte[] value, AsyncCallback<WriteResult, Error> callback) {
        // Sent with a response, so it completes only when onCharacteristicWrite reports the
        // device's answer.
        enqueue(new WriteCharacterRequest(serviceUuid, characterUuid, value, callback));
    }

    /**
     * Paced by BleSetting's write batch: after each batch of writes the queue waits its delay.
     */
    public void writeCharacterWithoutRsp(UUID serviceUuid, UUID characterUuid, byte[] value, AsyncCallback<Void, Error> callback) {
        enqueue(new WriteCharacterWithoutRspRequest(serviceUuid, characterUuid, value, callback));
    }

    private void enqueue(final BaseRequest request) {
        // Posting keeps the queue on the worker thread whatever thread calls; the request starts
        // at once if nothing is in flight.
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.add(request);
                next();
            }
        });
    }

    private void next() {
        // GATT takes one operation at a time, so one request runs at a time; a pause after a write
        // batch also holds the queue.
        if (pacing || current != null || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        // Requests queued while disconnected or still connecting fail here with 2, and the next
        // call inside finishCurrent fails the following ones the same way.
        if (state != STATE_CONNECTED || gatt == null) {
            finishCurrent(null, new Error(2, "disconnected"));
            return;
        }
        // Armed before the GATT call, so a request whose callback never arrives still ends after
        // 10 s.
        handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
        boolean started;
        if (current instanceof NotifyRequest) {
            NotifyRequest request = (NotifyRequest) current;
            BluetoothGattCharacteristic characteristic = find(request.serviceUuid, request.characteristicUuid);
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CCCD);
            // Each step runs only if the previous one succeeded: enable notifications locally, set
            // the descriptor to the enable value, then write it to the device.
            started = descriptor != null && gatt.setCharacteristicNotification(characteristic, true)
                    && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && gatt.writeDescriptor(descriptor);
        } else if (current instanceof ReadCharacterRequest) {
            ReadCharacterRequest request = (ReadCharacterRequest) current;
            BluetoothGattCharacteristic characteristic = find(request.serviceUuid, request.characteristicUuid);
            started = characteristic != null && gatt.readCharacteristic(characteristic);
        } else if (current instanceof WriteCharacterRequest) {
            WriteCharacterRequest request = (WriteCharacterRequest) current;
            started = write(request.serviceUuid, request.characteristicUuid, request.value,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        } else {
            WriteCharacterWithoutRspRequest request = (WriteCharacterWithoutRspRequest) current;
            started = write(request.serviceUuid, request.characteristicUuid, request.value,
                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }
        // A GATT call that returns false brings no callback, so it fails now instead of waiting
        // for the timeout.
        if (!started && current != null) {
            finishCurrent(null, new Error(-1, "gatt request not started"));
        }
    }

    /**
     * Returns false when the service or characteristic is missing or the stack refuses the write.
     */
    private boolean write(UUID serviceUuid, UUID characterUuid, byte[] value, int writeType) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characterUuid);
        if (characteristic == null) {
            return false;
        }
        characteristic.setWriteType(writeType);
        // Values for the RC4 characteristic are encrypted before they are set.
        return characteristic.setValue(crypt(characterUuid, value)) && gatt.writeCharacteristic(characteristic);
    }

    private BluetoothGattCharacteristic find(UUID serviceUuid, UUID characterUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        // Null when the discovered services lack either UUID.
        return service == null ? null : service.getCharacteristic(characterUuid);
    }

    private byte[] crypt(UUID characterUuid, byte[] value) {
        // Used for writes, reads and notifications alike: only the RC4 characteristic with a
        // non-empty token goes through BleCipher.encrypt, and everything else comes back as it
        // was.
        if (BleSetting.RC4_CHARACTERISTIC_UUID.equals(characterUuid) && token != null && token.length > 0) {
            return BleCipher.encrypt(token, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private void finishCurrent(Object result, Error error) {
        // The timeout is cancelled first so it cannot fail the next request.
        handler.removeCallbacks(requestTimeout);
        BaseRequest request = current;
        // Cleared before the callback runs, so next can start another request.
        current = null;
        if (request == null) {
            return;
        }
        AsyncCallback callback = request.getCallback();
        if (callback != null) {
            if (error != null) {
                callback.sendFailureMessage(error);
            } else {
                callback.sendSuccessMessage(result);
            }
        }
        // Example: with a batch count of 5, the fifth successful no-response write resets the
        // count and holds the queue for the batch delay before next runs; failed writes do not
        // count.
        if (request instanceof WriteCharacterWithoutRspRequest && error == null
                && ++unpacedWrites >= BleSetting.getWriteBatchCount()) {
            unpacedWrites = 0;
            pacing = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pacing = false;
                    next();
                }
            }, BleSetting.getWriteBatchDelay());
        } else {
            // After any other kind of request or a failed write, the next one starts at once.
            next();
        }
    }

    /**
     * Reached from the connect timeout, a failed discovery, a drop while connecting, or
     * disconnect; queued requests are left to next.
     */
    private void failConnect(Error error) {
        handler.removeCallbacks(connectTimeout);
        ConnectRequest request = connectRequest;
        connectRequest = null;
        state = STATE_DISCONNECTED;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            // Nulling gatt makes late callbacks from the closed object fail their g != gatt
            // checks.
            gatt = null;
        }
        if (request != null) {
            request.callback.sendFailureMessage(error);
        }
    }

    private void closeLink(ManagerDisconnectedCause cause) {
        // The state is set and the GATT closed first, so requests failed below cannot start new
        // GATT work; the listeners hear onDisconnected last.
        state = STATE_DISCONNECTED;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (current != null) {
            // finishCurrent calls next, which sees the link down and fails the queued requests one
            // after another.
            finishCurrent(null, new Error(2, "disconnected"));
        }
        // Fails whatever next left queued, for example while a write-batch pause holds it back.
        while (!queue.isEmpty()) {
            current = queue.poll();
            finishCurrent(null, new Error(2, "disconnected"));
        }
        if (managerListener != null) {
            managerListener.onDisconnected(cause);
        }
        for (ManagerListener listener : listeners) {
            listener.onDisconnected(cause);
        }
    }

    /**
     * Success reaches the caller only after services are discovered, so queued requests can find
     * their characteristics.
     */
    private void connected() {
        handler.removeCallbacks(connectTimeout);
        state = STATE_CONNECTED;
        ConnectRequest request = connectRequest;
        connectRequest = null;
        if (request != null) {
            request.callback.sendSuccessMessage(null);
        }
    }

    private void dispatch(BluetoothGattCharacteristic characteristic, byte[] value) {
        UUID serviceUuid = characteristic.getService().getUuid();
        UUID characterUuid = characteristic.getUuid();
        // Incoming values go through the same crypt step as writes before any listener sees them.
        byte[] plain = crypt(characterUuid, value);
        // The primary listener hears both forms before the other listeners.
        if (managerListener != null) {
            managerListener.onCharacteristicChanged(serviceUuid, characterUuid, plain);
            managerListener.onCharacterChanged(characteristic, plain);
        }
        for (ManagerListener listener : listeners) {
            listener.onCharacteristicChanged(serviceUuid, characterUuid, plain);
            listener.onCharacterChanged(characteristic, plain);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            // Stack callbacks arrive on a binder thread; posting them to the worker keeps every
            // state change on one thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignores callbacks from a GATT object already closed by failConnect or
                    // closeLink.
                    if (g != gatt) {
                        return;
                    }
                    // The link is up but not yet usable: the MTU exchange and discovery come
                    // first, so the state stays connecting.
                    if (newState == BluetoothProfile.STATE_CONNECTED && state == STATE_CONNECTING) {
                        if (openMtu) {
                            // With customMtu off this asks for 247; with it on, for whatever
                            // setMtu stored.
                            gatt.requestMtu(customMtu ? mtu : 247);
                        } else {
                            gatt.discoverServices();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A drop during setup fails the connect; a drop after it counts as a lost
                        // link.
                        if (state == STATE_CONNECTING) {
                            failConnect(new Error(-1, "connect failed, status:" + status));
                        } else if (state == STATE_CONNECTED) {
                            closeLink(ManagerDisconnectedCause.LINK_LOST);
                        }
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt g, final int newMtu, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || state != STATE_CONNECTING) {
                        return;
                    }
                    // A refused MTU keeps the old value and still goes on to discovery.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        mtu = newMtu;
                    }
                    gatt.discoverServices();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || state != STATE_CONNECTING) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        failConnect(new Error(-1, "discover services failed, status:" + status));
                        return;
                    }
                    if (enablePhy) {
                        // Asks for 2M PHY both ways; the answer comes later in onPhyUpdate, and
                        // connect does not wait for it.
                        gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK,
                                BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                    }
                    connected();
                }
            });
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            // Runs on the binder thread, not the worker.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                phys = new int[]{txPhy, rxPhy};
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            // Completes only a notify request in flight; any other descriptor write is ignored.
            completed(g, status, new DescriptorWriteResult(), NotifyRequest.class);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // Android 13 and later call this form with the value, which is decrypted here before
            // being posted.
            completed(g, status, new ReadResult(crypt(characteristic.getUuid(), value)), ReadCharacterRequest.class);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Older Android calls this form; it takes the value from the characteristic and
            // forwards to the newer form.
            onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // Android reports writes of both types here, so a no-response write also
                    // completes on this callback.
                    if (current instanceof WriteCharacterRequest) {
                        finishCurrent(new WriteResult(), status == BluetoothGatt.GATT_SUCCESS ? null : new Error(-1, "write status:" + status));
                    } else if (current instanceof WriteCharacterWithoutRspRequest) {
                        finishCurrent(null, status == BluetoothGatt.GATT_SUCCESS ? null : new Error(-1, "write status:" + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Notifications that arrive during setup or after close are dropped.
                    if (g == gatt && state == STATE_CONNECTED) {
                        dispatch(characteristic, value);
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Older form; forwards with the value held by the characteristic.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        private void completed(final BluetoothGatt g, final int status, final Object result, final Class<?> kind) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A late result whose kind does not match the request in flight is dropped.
                    if (g == gatt && kind.isInstance(current)) {
                        finishCurrent(result, status == BluetoothGatt.GATT_SUCCESS ? null : new Error(-1, "gatt status:" + status));
                    }
                }
            });
        }
    };

    /**
     * Why the link went down.
     */
    public enum ManagerDisconnectedCause {
        /**
         * Set by disconnect on a connected link.
         */
        USER_DISCONNECT,
        /**
         * Set when the stack reports the link down after connect succeeded.
         */
        LINK_LOST
    }

    /**
     * Link events; a subclass overrides the ones it needs. Notifications arrive decrypted, in both
     * forms.
     */
    public abstract static class ManagerListener {
        /**
         * Called only for a link that had finished connecting, after its pending requests have
         * failed.
         */
        public void onDisconnected(ManagerDisconnectedCause cause) {
        }

        public void onCharacteristicChanged(UUID serviceUuid, UUID characterUuid, byte[] value) {
        }

        public void onCharacterChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
        }
    }
}
