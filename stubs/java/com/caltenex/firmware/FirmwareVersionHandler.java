package com.caltenex.firmware;

import com.caltenex.ble.conn.callback.CRPDeviceFirmwareVersionCallback;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: hands the
 * watch's firmware version to the pending query.
 */
public class FirmwareVersionHandler {
    private static final FirmwareVersionHandler INSTANCE = new FirmwareVersionHandler();
    private CRPDeviceFirmwareVersionCallback callback;

    public static FirmwareVersionHandler getInstance() {
        return INSTANCE;
    }

    public void setCallback(CRPDeviceFirmwareVersionCallback callback) {
        this.callback = callback;
    }

    public void onVersion(String version) {
        if (callback != null) {
            callback.a(version);
        }
    }
}
