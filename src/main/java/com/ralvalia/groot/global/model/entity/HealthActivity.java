/*
 * Carries one activity summary that Gson deserializes: calorie, distance, exercise and a long-sit
 * count. Only longSit needs SerializedName, to read the long_sit key; the others map by their own
 * names.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: healthdays activity
 */
public class HealthActivity {
    private int calorie;
    /**
     * The only float field here, so distance alone keeps fractional values; the other counts are
     * whole numbers.
     */
    private float distance;
    private int exercise;
    @SerializedName("long_sit")
    private int longSit;


    public int getCalorie() {
        return calorie;
    }

    public float getDistance() {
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

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setExercise(int exercise) {
        this.exercise = exercise;
    }

    public void setLongSit(int longSit) {
        this.longSit = longSit;
    }
}
