/*
 * Groups the watch's day counters (steps, calories, distance) with the last heart-rate and
 * blood-oxygen readings and a device property object. The counters default to 0 and the nested
 * objects to null until they are set, so a reader must null-check the last readings. This class
 * fixes no units for any value.
 */
package com.ralvalia.ble.common.model.entity;

/**
 * Today's totals and last measurements on the watch.
 */
public class DeviceActivities {
    /**
     * Plain ints with no range checks, so a negative value is stored as given.
     */
    private int step;
    private int calories;
    private int distance;
    /**
     * Each last reading is held by reference, with no copy in the setter. Later changes to the
     * object passed in show up here.
     */
    private HeartRate lastHeartRate;
    private BloodOxygen lastBloodOxygen;
    private DeviceProperty deviceProperty;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public HeartRate getLastHeartRate() {
        return lastHeartRate;
    }

    public void setLastHeartRate(HeartRate lastHeartRate) {
        this.lastHeartRate = lastHeartRate;
    }

    public BloodOxygen getLastBloodOxygen() {
        return lastBloodOxygen;
    }

    public void setLastBloodOxygen(BloodOxygen lastBloodOxygen) {
        this.lastBloodOxygen = lastBloodOxygen;
    }

    public DeviceProperty getDeviceProperty() {
        return deviceProperty;
    }

    public void setDeviceProperty(DeviceProperty deviceProperty) {
        this.deviceProperty = deviceProperty;
    }

    /**
     * One heart-rate reading: the value, its time as a long, and max and min ints. Nothing checks
     * that min <= rate <= max.
     */
    public static class HeartRate {
        private int rate;
        private long time;
        private int max;
        private int min;

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }

    /**
     * Has the same shape as HeartRate, for blood oxygen, with value in place of rate and no check
     * between value, max and min.
     */
    public static class BloodOxygen {
        private int value;
        private long time;
        private int max;
        private int min;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }
}
