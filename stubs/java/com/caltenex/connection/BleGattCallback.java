package com.caltenex.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.conn.CallbackRegistry;
import com.caltenex.conn.StateManager;
import com.caltenex.mainthread.MainThread;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: one session's
 * GATT callback. It hands link state changes to the connection state listener on the main thread
 * and holds the session's state manager and callback registry.
 */
public class BleGattCallback extends BluetoothGattCallback {
    private final StateManager stateManager = new StateManager(this);
    private final CallbackRegistry callbackRegistry = new CallbackRegistry();
    private CRPBleConnectionStateListener connectionStateListener;
    /** A state the link reported before a listener was set (-1 for none): handed on when one is. */
    private int pendingState = -1;

    public StateManager getStateManager() {
        return stateManager;
    }

    public CallbackRegistry getCallbackRegistry() {
        return callbackRegistry;
    }

    public synchronized void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        this.connectionStateListener = listener;
        if (listener != null && pendingState >= 0) {
            int state = pendingState;
            pendingState = -1;
            MainThread.postDelayed(() -> listener.a(state), 0);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        stateManager.setConnectionState(newState);
        MainThread.postDelayed(() -> {
            CRPBleConnectionStateListener listener;
            synchronized (this) {
                listener = connectionStateListener;
                if (listener == null) {
                    pendingState = newState;
                }
            }
            if (listener != null) {
                listener.a(newState);
            }
        }, 0);
    }
}
