/*
 * Holds one sleep record: start and end, the total and per-stage durations, and an ordered list of
 * stage items, each with a status, start, end and duration. All values are stored as given; the
 * class computes nothing and does not check that the stage durations add up to the total.
 */
package com.ralvalia.groot.global.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One night of sleep as the device reports it: times in seconds, durations in seconds, and the
 * stages in order.
 */
public class SleepDomain extends HealthDataDomain {
    private long startTime;
    private long endTime;
    private long totalDuration;
    private long deepDuration;
    private long lightDuration;
    private long wakeDuration;
    /**
     * Declared with only a getter, so callers cannot set it through this class.
     */
    private long eyeDuration;
    private List<Item> items;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getDeepDuration() {
        return deepDuration;
    }

    public void setDeepDuration(long deepDuration) {
        this.deepDuration = deepDuration;
    }

    public long getLightDuration() {
        return lightDuration;
    }

    public void setLightDuration(long lightDuration) {
        this.lightDuration = lightDuration;
    }

    public long getWakeDuration() {
        return wakeDuration;
    }

    public void setWakeDuration(long wakeDuration) {
        this.wakeDuration = wakeDuration;
    }

    public long getEyeDuration() {
        return eyeDuration;
    }

    /**
     * When no list is set, each call returns a fresh empty list that is not stored, so items added
     * to it are lost; attach items with setItems instead.
     */
    public List<Item> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public static class Item {
        /**
         * Stage code as received; this class gives its values no meaning.
         */
        private int status;
        private long start;
        private long end;
        /**
         * Stored on its own, not computed from start and end.
         */
        private long duration;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
