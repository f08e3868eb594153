/*
 * Holds two values, an int power and a long lastTime, behind plain getters and setters that check
 * nothing.
 */
package com.ralvalia.ble.common.model.entity;

public class DeviceProperty {
    private int power;
    private long lastTime;

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
