/*
 * Pairs a float weight with a unit from the nested enum, whose only value is KG. The unit stays
 * null until it is set.
 */
package com.ralvalia.ble.common.model.entity;

public class Weight {
    private float weight;
    private Unit unit;

    public enum Unit {
        KG
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
