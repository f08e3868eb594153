package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a day's steps, distance (m) and calories (kcal).
 */
public class CRPStepInfo {
    private final int steps;
    private final int distance;
    private final int calories;

    public CRPStepInfo(int steps, int distance, int calories) {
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

    public int c() {
        return steps;
    }
}
