/*
 * Holds the four int totals of an activity reply, and only long_sit needs a SerializedName mapping
 * onto longSit. A missing value leaves 0, which cannot be told apart from a real zero.
 */
package com.ralvalia.groot.main.model.entity;

import com.google.gson.annotations.SerializedName;

public class HealthActivity {
    private int calorie;
    private int distance;
    private int exercise;
    @SerializedName("long_sit")
    private int longSit;

    public int getCalorie() {
        return calorie;
    }

    public int getDistance() {
        return distance;
    }

    public int getExercise() {
        return exercise;
    }

    public int getLongSit() {
        return longSit;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setExercise(int exercise) {
        this.exercise = exercise;
    }

    public void setLongSit(int longSit) {
        this.longSit = longSit;
    }
}
