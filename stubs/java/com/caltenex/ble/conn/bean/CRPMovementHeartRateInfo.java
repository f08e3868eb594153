package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a workout recorded on the watch; times in ms, duration in s.
 */
public class CRPMovementHeartRateInfo {
    private final int type;
    private final long startTime;
    private final long endTime;
    private final int validTime;
    private final int steps;
    private final int distance;
    private final int calories;

    public CRPMovementHeartRateInfo(int type, long startTime, long endTime, int validTime, int steps, int distance, int calories) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.validTime = validTime;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }

    public int a() {
        return calories;
    }

    public int b() {
        return distance;
    }

    public long c() {
        return endTime;
    }

    public long d() {
        return startTime;
    }

    public int e() {
        return steps;
    }

    public int f() {
        return type;
    }

    public int g() {
        return validTime;
    }
}
