/*
 * Holds three int unit selectors for a device, starting at 1, 1 and 0 for length, weight and
 * weather; setters store any int without range checks and return void, so they cannot be chained.
 */
package com.ralvalia.groot.global.device.model;

public class DeviceUnits {
    private int lengthUnit = 1;
    private int weightUnit = 1;
    private int weatherUnit = 0;

    public DeviceUnits() {

    }

    public int getLengthUnit() {
        return lengthUnit;
    }

    public int getWeatherUnit() {
        return weatherUnit;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setLengthUnit(int lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    public void setWeatherUnit(int weatherUnit) {
        this.weatherUnit = weatherUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }
}
