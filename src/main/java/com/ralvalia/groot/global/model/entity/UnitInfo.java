/*
 * Gson-mapped length and weight unit preferences, each UNIT_METRIC or UNIT_IMPERIAL.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

public class UnitInfo {
    public static final int UNIT_METRIC = 1;
    public static final int UNIT_IMPERIAL = 2;

    /**
     * Both units start as metric and stay metric when their JSON keys are missing. The setters
     * store any int without checking that it is 1 or 2.
     */
    @SerializedName("length_unit")
    private int lengthUnit = UNIT_METRIC;
    @SerializedName("weight_unit")
    private int weightUnit = UNIT_METRIC;

    public int getLengthUnit() {
        return lengthUnit;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setLengthUnit(int lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }


}
