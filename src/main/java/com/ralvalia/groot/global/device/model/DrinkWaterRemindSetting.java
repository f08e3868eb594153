/*
 * Holds a drink-water reminder schedule made of a start/end window switched by enable, a second
 * forbid window switched by forbidEnable, an interval and a count. Fields are public and also have
 * getters and setters. None of these check values or whether the two windows are consistent.
 */
package com.ralvalia.groot.global.device.model;

public class DrinkWaterRemindSetting {
    public boolean enable;
    /**
     * Every hour, minute and interval field starts at -1, so a fresh instance shows -1 rather than
     * a real time such as 0:00. Only count starts at 0, so an unset count and a zero count look
     * the same.
     */
    public int startTimeHour = -1;
    public int startTimeMinute = -1;
    public int endTimeHour = -1;
    public int endTimeMinute = -1;
    /**
     * forbidEnable and the four forbid time fields are independent of enable and the main window;
     * changing one flag leaves the other flag and all times as they were.
     */
    public boolean forbidEnable;
    public int forbidStartTimeHour = -1;
    public int forbidStartTimeMinute = -1;
    public int forbidEndTimeHour = -1;
    public int forbidEndTimeMinute = -1;
    public int interval = -1;
    public int count = 0;

    public int getCount() {
        return count;
    }

    public int getEndTimeHour() {
        return endTimeHour;
    }

    public int getEndTimeMinute() {
        return endTimeMinute;
    }

    public int getForbidEndTimeHour() {
        return forbidEndTimeHour;
    }

    public int getForbidEndTimeMinute() {
        return forbidEndTimeMinute;
    }

    public int getForbidStartTimeHour() {
        return forbidStartTimeHour;
    }

    public int getForbidStartTimeMinute() {
        return forbidStartTimeMinute;
    }

    public int getInterval() {
        return interval;
    }

    public int getStartTimeHour() {
        return startTimeHour;
    }

    public int getStartTimeMinute() {
        return startTimeMinute;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isForbidEnable() {
        return forbidEnable;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEndTimeHour(int endTimeHour) {
        this.endTimeHour = endTimeHour;
    }

    public void setEndTimeMinute(int endTimeMinute) {
        this.endTimeMinute = endTimeMinute;
    }

    public void setForbidEnable(boolean forbidEnable) {
        this.forbidEnable = forbidEnable;
    }

    public void setForbidEndTimeHour(int forbidEndTimeHour) {
        this.forbidEndTimeHour = forbidEndTimeHour;
    }

    public void setForbidEndTimeMinute(int forbidEndTimeMinute) {
        this.forbidEndTimeMinute = forbidEndTimeMinute;
    }

    public void setForbidStartTimeHour(int forbidStartTimeHour) {
        this.forbidStartTimeHour = forbidStartTimeHour;
    }

    public void setForbidStartTimeMinute(int forbidStartTimeMinute) {
        this.forbidStartTimeMinute = forbidStartTimeMinute;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setStartTimeHour(int startTimeHour) {
        this.startTimeHour = startTimeHour;
    }

    public void setStartTimeMinute(int startTimeMinute) {
        this.startTimeMinute = startTimeMinute;
    }

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order; a freshly built instance prints
        // enable=false and forbidEnable=false, -1 for every time field and for interval, and
        // count=0.
        return "DrinkWaterRemindSetting{" +
                "enable=" + enable +
                ", startTimeHour=" + startTimeHour +
                ", startTimeMinute=" + startTimeMinute +
                ", endTimeHour=" + endTimeHour +
                ", endTimeMinute=" + endTimeMinute +
                ", forbidEnable=" + forbidEnable +
                ", forbidStartTimeHour=" + forbidStartTimeHour +
                ", forbidStartTimeMinute=" + forbidStartTimeMinute +
                ", forbidEndTimeHour=" + forbidEndTimeHour +
                ", forbidEndTimeMinute=" + forbidEndTimeMinute +
                ", interval=" + interval +
                ", count=" + count +
                '}';
    }
}
