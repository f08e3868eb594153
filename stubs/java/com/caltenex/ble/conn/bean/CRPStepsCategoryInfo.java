package com.caltenex.ble.conn.bean;

import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a day's steps in slots; a() is the day code (0 today, 2 yesterday).
 */
public class CRPStepsCategoryInfo {
    private final int dateType;
    private final List<Integer> stepsList;

    public CRPStepsCategoryInfo(int dateType, List<Integer> stepsList) {
        this.dateType = dateType;
        this.stepsList = stepsList;
    }

    public int a() {
        return dateType;
    }

    public List<Integer> b() {
        return stepsList;
    }
}
