package com.caltenex.battery;

import com.caltenex.ble.conn.listener.CRPDeviceBatteryListener;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: hands the
 * watch's battery level to the listener.
 */
public class BatteryManager {
    private static final BatteryManager INSTANCE = new BatteryManager();
    private CRPDeviceBatteryListener batteryListener;

    public static BatteryManager getInstance() {
        return INSTANCE;
    }

    public void setBatteryListener(CRPDeviceBatteryListener listener) {
        this.batteryListener = listener;
    }

    public void onBattery(int level) {
        if (batteryListener != null) {
            batteryListener.a(level);
        }
    }
}
