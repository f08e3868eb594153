/*
 * Holds a drink-water reminder setup: an on flag, a start and an end time, an interval, and a
 * second on flag with its own start and end times for a forbidden window. Each time is kept as
 * separate hour and minute ints. Every field is set one at a time, and nothing here checks ranges,
 * order or units.
 */
package com.ralvalia.watch.adapter.model.entity;

public class DrinkWaterRemindSetting {
    private boolean enable;
    /**
     * Hour and minute are stored apart, so 8:30 takes two calls: setStartTimeHour(8), then
     * setStartTimeMinute(30). No check keeps hours within 0–23 or minutes within 0–59.
     */
    private int startTimeHour;
    private int startTimeMinute;
    private int endTimeHour;
    private int endTimeMinute;
    /**
     * The forbid times keep their values whatever this flag holds, so they can stay set while the
     * window is turned off.
     */
    private boolean forbidEnable;
    private int forbidStartTimeHour;
    private int forbidStartTimeMinute;
    private int forbidEndTimeHour;
    private int forbidEndTimeMinute;
    private int interval;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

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

    public boolean isForbidEnable() {
        return forbidEnable;
    }

    public void setForbidEnable(boolean forbidEnable) {
        this.forbidEnable = forbidEnable;
    }

    public int getForbidStartTimeHour() {
        return forbidStartTimeHour;
    }

    public void setForbidStartTimeHour(int forbidStartTimeHour) {
        this.forbidStartTimeHour = forbidStartTimeHour;
    }

    public int getForbidStartTimeMinute() {
        return forbidStartTimeMinute;
    }

    public void setForbidStartTimeMinute(int forbidStartTimeMinute) {
        this.forbidStartTimeMinute = forbidStartTimeMinute;
    }

    public int getForbidEndTimeHour() {
        return forbidEndTimeHour;
    }

    public void setForbidEndTimeHour(int forbidEndTimeHour) {
        this.forbidEndTimeHour = forbidEndTimeHour;
    }

    public int getForbidEndTimeMinute() {
        return forbidEndTimeMinute;
    }

    public void setForbidEndTimeMinute(int forbidEndTimeMinute) {
        this.forbidEndTimeMinute = forbidEndTimeMinute;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
