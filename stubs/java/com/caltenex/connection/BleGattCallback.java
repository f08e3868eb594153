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

    public StateManager getStateManager() {
        return stateManager;
    }

    public CallbackRegistry getCallbackRegistry() {
        return callbackRegistry;
    }

    public void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        this.connectionStateListener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        stateManager.setConnectionState(newState);
        MainThread.postDelayed(() -> {
            if (connectionStateListener != null) {
                connectionStateListener.a(newState);
            }
        }, 0);
    }
}
