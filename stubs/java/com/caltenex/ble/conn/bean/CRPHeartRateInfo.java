package com.caltenex.ble.conn.bean;

import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a heart-rate record: readings every d() minutes from c() (ms).
 */
public class CRPHeartRateInfo {
    private final HeartRateType type;
    private final long startTime;
    private final int timeInterval;
    private final List<Integer> heartRateList;

    public CRPHeartRateInfo(HeartRateType type, long startTime, int timeInterval, List<Integer> heartRateList) {
        this.type = type;
        this.startTime = startTime;
        this.timeInterval = timeInterval;
        this.heartRateList = heartRateList;
    }

    public List<Integer> a() {
        return heartRateList;
    }

    public HeartRateType b() {
        return type;
    }

    public long c() {
        return startTime;
    }

    public int d() {
        return timeInterval;
    }

    public enum HeartRateType {
        TODAY_HEART_RATE, YESTERDAY_HEART_RATE, PART_HEART_RATE
    }
}
