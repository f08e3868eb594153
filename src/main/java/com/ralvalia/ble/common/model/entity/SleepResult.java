/*
 * A mutable summary of one sleep session: a start and end time, a total and per-stage durations,
 * and a list of SleepItem segments, each with its own state, start, end and duration. The summary
 * fields and the segments are set independently. Nothing here derives the total from the stages or
 * the stage durations from the segments, so callers must keep them consistent.
 */
package com.ralvalia.ble.common.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Last night's sleep as the watch staged it; times and durations in seconds.
 */
public class SleepResult {
    private long startTime;
    private long endTime;
    /**
     * Stored as given, not computed. Stages of 3600, 7200 and 600 need not add up to whatever
     * total is set here.
     */
    private long totalDuration;
    private long deepDuration;
    private long lightDuration;
    private long wakeDuration;
    private long eyeDuration;
    /**
     * Starts empty and is handed out by reference from getSleepItems. setSleepItems swaps in a new
     * list without copying.
     */
    private List<SleepItem> sleepItems = new ArrayList<>();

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

    public void setEyeDuration(long eyeDuration) {
        this.eyeDuration = eyeDuration;
    }

    public List<SleepItem> getSleepItems() {
        return sleepItems;
    }

    public void setSleepItems(List<SleepItem> sleepItems) {
        this.sleepItems = sleepItems;
    }

    public static class SleepItem {
        /**
         * An int code for the segment's stage. This class defines no mapping for its values.
         */
        private int state;
        private long start;
        private long end;
        /**
         * Kept alongside start and end but never checked against end minus start.
         */
        private long duration;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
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
