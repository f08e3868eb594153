/*
 * An IotFunction variant for a value that moves between a minimum and a maximum in steps, along
 * with its current value. All four are plain ints set by callers.
 */
package com.ralvalia.watch.adapter.model.entity;

public class IotFluctuateFunction extends IotFunction {
    private int maxValue;
    private int minValue;
    private int stepValue;
    /**
     * No check keeps currentValue between minValue and maxValue or on a step boundary.
     */
    private int currentValue;

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }
}
