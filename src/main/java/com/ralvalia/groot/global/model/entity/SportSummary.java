/*
 * Gson data holder for summary sport figures, namely count, totals and day-streak values, with
 * plain getters and setters and no logic.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

public class SportSummary {
    /**
     * The SPORT_* constants hold sport identifier strings. Some differ from their constant names
     * (SPORT_TRAINING is free, SPORT_ALL is overall, SPORT_SWIMMING is swim), so comparisons
     * should use the constants.
     */
    public static final String SPORT_RUN = "run";
    public static final String SPORT_WALK = "walk";
    public static final String SPORT_RIDE = "ride";
    public static final String SPORT_SWIMMING = "swim";
    public static final String SPORT_TRAINING = "free";
    public static final String SPORT_ALL = "overall";
    private int calorie;
    private int duration;
    private int distance;
    private int count;
    private int days;
    /**
     * Only daysInARow and dayDuration need annotations, because their JSON keys differ from the
     * field names. The other fields take their keys from Gson's naming policy, by default the
     * field name.
     */
    @SerializedName("days_in_a_row")
    private int daysInARow;
    @SerializedName("day_duration")
    private int dayDuration;
    /**
     * level is kept as a raw string, and nothing here limits it to known values.
     */
    private String level;

    public int getCalorie() {
        return calorie;
    }

    public int getCount() {
        return count;
    }

    public int getDayDuration() {
        return dayDuration;
    }

    public int getDays() {
        return days;
    }

    public int getDaysInARow() {
        return daysInARow;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public String getLevel() {
        return level;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDayDuration(int dayDuration) {
        this.dayDuration = dayDuration;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDaysInARow(int daysInARow) {
        this.daysInARow = daysInARow;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
