package com.caltenex.ble.conn.bean;

import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: continuous SpO2 readings.
 */
public class CRPBloodOxygenInfo {
    private final List<Integer> list;

    public CRPBloodOxygenInfo(List<Integer> list) {
        this.list = list;
    }

    public List<Integer> a() {
        return list;
    }
}
