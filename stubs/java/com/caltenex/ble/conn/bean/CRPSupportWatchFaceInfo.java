package com.caltenex.ble.conn.bean;

import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the shown watch face and the faces the watch has.
 */
public class CRPSupportWatchFaceInfo {
    private final int displayWatchFace;
    private final List<Integer> supportWatchFaceList;

    public CRPSupportWatchFaceInfo(int displayWatchFace, List<Integer> supportWatchFaceList) {
        this.displayWatchFace = displayWatchFace;
        this.supportWatchFaceList = supportWatchFaceList;
    }

    public int a() {
        return displayWatchFace;
    }

    public List<Integer> b() {
        return supportWatchFaceList;
    }
}
