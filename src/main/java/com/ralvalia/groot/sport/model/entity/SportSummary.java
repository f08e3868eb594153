/*
 * Carries aggregated sport statistics such as calorie, count, distance and duration totals, filled
 * by Gson with days_in_a_row mapped to daysInARow. It also defines string identifiers for sport
 * kinds, but no field of the summary says which kind it covers.
 */
package com.ralvalia.groot.sport.model.entity;

import com.google.gson.annotations.SerializedName;

public class SportSummary {
    private int calorie;
    private int count;
    private int days;
    @SerializedName("days_in_a_row")
    private int daysInARow;
    private int distance;
    private int duration;
    /**
     * Kept as received; getLevel returns null rather than "" when the key is absent.
     */
    private String level;

    /**
     * The values differ from the constant names: SPORT_TRAINING holds "free" and SPORT_ALL holds
     * "overall", so compare against the constant, not its name.
     */
    public static final String SPORT_RUN = "run";
    public static final String SPORT_WALK = "walk";
    public static final String SPORT_RIDE = "ride";
    public static final String SPORT_SWIMMING = "swim";
    public static final String SPORT_TRAINING = "free";
    public static final String SPORT_ALL = "overall";

    public int getCalorie() {
        return calorie;
    }

    public int getCount() {
        return count;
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
