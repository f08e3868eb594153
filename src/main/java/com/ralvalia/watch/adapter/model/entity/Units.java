/*
 * Unit choices for distance, weight and temperature, one two-value enum each; every field is null
 * until set, so a reader must handle a missing choice.
 */
package com.ralvalia.watch.adapter.model.entity;

public class Units {
    /**
     * Null when never set; no default such as KM is applied here.
     */
    private DistanceType distance;
    private WeightType weight;
    private TemperatureType temperature;

    public enum DistanceType {
        KM,
        MILE
    }

    public enum WeightType {
        KG,
        LB
    }

    public enum TemperatureType {
        C,
        F
    }

    public DistanceType getDistance() {
        return distance;
    }

    public void setDistance(DistanceType distance) {
        this.distance = distance;
    }

    public WeightType getWeight() {
        return weight;
    }

    public void setWeight(WeightType weight) {
        this.weight = weight;
    }

    public TemperatureType getTemperature() {
        return temperature;
    }

    public void setTemperature(TemperatureType temperature) {
        this.temperature = temperature;
    }
}
