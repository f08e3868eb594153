package com.caltenex.ble.conn.callback;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with whether the sedentary reminder is on.
 */
public interface CRPDeviceSedentaryReminderCallback {
    void a(boolean enable);
}
