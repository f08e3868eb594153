package com.caltenex.ble.conn.callback;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with the step goal.
 */
public interface CRPDeviceGoalStepCallback {
    void a(int goalStep);
}
