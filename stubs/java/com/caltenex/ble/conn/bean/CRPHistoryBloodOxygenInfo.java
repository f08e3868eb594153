package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a past SpO2 measurement (the app only logs these).
 */
public class CRPHistoryBloodOxygenInfo {
}
