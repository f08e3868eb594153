/*
 * Holds one sleep session's result: start and end times, total, light, deep, wake and eye
 * durations, a date, a timezone string and a list of SleepItem intervals. Snake_case JSON keys map
 * to the fields through SerializedName. SleepItem tags each interval with an int status and
 * defines four constants for it, alongside its start, end and duration. toString prints each field
 * from its raw value, not through the getters.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 睡眠数据结果
 */

public class HealthSleepResult {
    @SerializedName("total_duration")
    private long totalDuration;
    @SerializedName("light_duration")
    private long lightDuration;
    @SerializedName("deep_duration")
    private long deepDuration;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("wake_duration")
    private long wakeDuration;
    @SerializedName("eye_duration")
    private long eyeDuration;
    /**
     * No annotation, so Gson reads this long from the key "date"; it is kept apart from startTime
     * and endTime.
     */
    private long date;
    @SerializedName("sleep_items")
    private List<SleepItem> sleepItems;
    private String timezone;


    public long getDate() {
        return date;
    }

    public long getDeepDuration() {
        return deepDuration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getEyeDuration() {
        return eyeDuration;
    }

    public long getLightDuration() {
        return lightDuration;
    }

    /**
     * A null field yields a new empty list that is not stored, so additions are lost unless passed
     * to setSleepItems.
     */
    public List<SleepItem> getSleepItems() {
        return sleepItems == null ? new ArrayList<>() : sleepItems;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns "" for a null timezone, while toString prints the raw field and shows
     * timezone='null' in that case.
     */
    public String getTimezone() {
        return timezone == null ? "" : timezone;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getWakeDuration() {
        return wakeDuration;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDeepDuration(long deepDuration) {
        this.deepDuration = deepDuration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEyeDuration(long eyeDuration) {
        this.eyeDuration = eyeDuration;
    }

    public void setLightDuration(long lightDuration) {
        this.lightDuration = lightDuration;
    }

    public void setSleepItems(List<SleepItem> sleepItems) {
        this.sleepItems = sleepItems;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setWakeDuration(long wakeDuration) {
        this.wakeDuration = wakeDuration;
    }

    @Override
    public String toString() {
        // Uses the fields directly, so absent values print as null. The list prints each SleepItem
        // through its inherited Object toString, which shows class name and hash code, not field
        // values.
        return "HealthSleepResult{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", totalDuration=" + totalDuration +
                ", deepDuration=" + deepDuration +
                ", lightDuration=" + lightDuration +
                ", wakeDuration=" + wakeDuration +
                ", eyeDuration=" + eyeDuration +
                ", date=" + date +
                ", sleepItems=" + sleepItems +
                ", timezone='" + timezone + '\'' +
                '}';
    }

    public static class SleepItem {
        /**
         * Status codes 0 to 3 for deep, light, eye and wake. setStatus does not check its
         * argument, so any other int is stored too.
         */
        public static final int STATE_DEEP = 0;
        public static final int STATE_LIGHT = 1;
        public static final int STATE_EYE = 2;
        public static final int STATE_WAKE = 3;
        private int status;
        private long start;
        private long end;
        /**
         * Stored on its own, not derived from end minus start, so setting start or end leaves
         * duration unchanged.
         */
        private long duration;

        public long getDuration() {
            return duration;
        }

        public long getEnd() {
            return end;
        }

        public long getStart() {
            return start;
        }

        public int getStatus() {
            return status;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
