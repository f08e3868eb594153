package com.caltenex.ble.scan.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: what an
 * advertisement tells of a CRP watch; a() is its platform code.
 */
public class CRPScanRecordInfo {
    private final String platform;

    public CRPScanRecordInfo(String platform) {
        this.platform = platform;
    }

    public String a() {
        return platform;
    }
}
