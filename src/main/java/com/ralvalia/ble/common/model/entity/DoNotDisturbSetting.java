/*
 * Do-not-disturb settings as a mutable bean: a mode from the nested enum, a list of time windows
 * and three int switches. Each window is a nested DndDuration that holds a start and end hour and
 * minute plus a tag. Callers either fill the list in place or replace it. No member checks any
 * value, so ranges and consistency are left to the code that reads or sends these settings.
 */
package com.ralvalia.ble.common.model.entity;

import java.util.ArrayList;
import java.util.List;

public class DoNotDisturbSetting {
    /**
     * Null until setMode is called, so a fresh object reports no mode at all rather than DISABLE.
     */
    private DndMode mode;
    /**
     * Starts as an empty list so getDurations is usable on a fresh object. setDurations replaces
     * the reference and can leave it null.
     */
    private List<DndDuration> durations = new ArrayList<>();
    private int raiseToWake;
    private int homeVibrate;
    private int lunchModeEnable;

    public enum DndMode {
        DISABLE,
        SMART,
        TIMING
    }

    public DndMode getMode() {
        return mode;
    }

    public void setMode(DndMode mode) {
        this.mode = mode;
    }

    /**
     * Returns the stored list itself, so adding to it changes this setting.
     */
    public List<DndDuration> getDurations() {
        return durations;
    }

    public void setDurations(List<DndDuration> durations) {
        this.durations = durations;
    }

    public int getRaiseToWake() {
        return raiseToWake;
    }

    public void setRaiseToWake(int raiseToWake) {
        this.raiseToWake = raiseToWake;
    }

    public int getHomeVibrate() {
        return homeVibrate;
    }

    public void setHomeVibrate(int homeVibrate) {
        this.homeVibrate = homeVibrate;
    }

    public int getLunchModeEnable() {
        return lunchModeEnable;
    }

    public void setLunchModeEnable(int lunchModeEnable) {
        this.lunchModeEnable = lunchModeEnable;
    }

    /**
     * One window held as separate hour and minute ints. Nothing here requires the end to come
     * after the start.
     */
    public static class DndDuration {
        private int startTimeHour;
        private int startTimeMinute;
        private int endTimeHour;
        private int endTimeMinute;
        private String tag;

        public int getStartTimeHour() {
            return startTimeHour;
        }

        public void setStartTimeHour(int startTimeHour) {
            this.startTimeHour = startTimeHour;
        }

        public int getStartTimeMinute() {
            return startTimeMinute;
        }

        public void setStartTimeMinute(int startTimeMinute) {
            this.startTimeMinute = startTimeMinute;
        }

        public int getEndTimeHour() {
            return endTimeHour;
        }

        public void setEndTimeHour(int endTimeHour) {
            this.endTimeHour = endTimeHour;
        }

        public int getEndTimeMinute() {
            return endTimeMinute;
        }

        public void setEndTimeMinute(int endTimeMinute) {
            this.endTimeMinute = endTimeMinute;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
