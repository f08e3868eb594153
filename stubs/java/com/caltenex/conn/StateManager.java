package com.caltenex.conn;

import com.caltenex.ble.conn.listener.CRPStepChangeListener;
import com.caltenex.connection.BleGattCallback;
import com.caltenex.standin.CRPWatch;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a session's link
 * state. syncState asks the watch for today's steps, refreshState for its battery level, and
 * prepareFirmwareQuery marks the next command 90 as the firmware-version query.
 */
public class StateManager {
    private final BleGattCallback session;
    private CRPStepChangeListener stepChangeListener;
    private int connectionState;
    private boolean firmwareQuery;

    public StateManager(BleGattCallback session) {
        this.session = session;
    }

    public BleGattCallback getSession() {
        return session;
    }

    public void setConnectionState(int state) {
        this.connectionState = state;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setStepChangeListener(CRPStepChangeListener listener) {
        this.stepChangeListener = listener;
    }

    public CRPStepChangeListener getStepChangeListener() {
        return stepChangeListener;
    }

    public void prepareFirmwareQuery() {
        firmwareQuery = true;
    }

    public boolean takeFirmwareQuery() {
        boolean prepared = firmwareQuery;
        firmwareQuery = false;
        return prepared;
    }

    public void syncState() {
        CRPWatch.get().sendTodaySteps(this);
    }

    public void refreshState() {
        CRPWatch.get().sendBattery();
    }
}
