package com.caltenex.ble.conn.bean;

import java.io.File;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a watch-face file to install.
 */
public class CRPCustomizeWatchFaceInfo {
    private final int id;
    private final File file;

    public CRPCustomizeWatchFaceInfo(int id, File file) {
        this.id = id;
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
