/*
 * Holds heart-rate settings as public fields with accessors. setEnable and setInterval return
 * this, but setMax and setMin return void, so a chain such as s.setEnable(true).setInterval(10)
 * cannot continue into setMax or setMin.
 */
package com.ralvalia.groot.global.device.model;

public class HeartRateSetting {
    public boolean enable;
    public int interval;
    public int max;
    public int min;

    public int getInterval() {
        return interval;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public boolean isEnable() {
        return enable;
    }

    public HeartRateSetting setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public HeartRateSetting setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    public String toString() {
        return "HeartRateSetting{" +
                "enable=" + enable +
                ", interval=" + interval +
                ", max=" + max +
                ", min=" + min +
                '}';
    }
}
