package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPSupportWatchFaceInfo;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: answer with the shown and the supported watch faces.
 */
public interface CRPDeviceSupportWatchFaceCallback {
    void a(CRPSupportWatchFaceInfo supportWatchFaceInfo);
}
