/*
 * Pairs a float height with a unit from the nested enum, whose only value is CM. The unit stays
 * null until it is set.
 */
package com.ralvalia.ble.common.model.entity;

public class Height {
    private float height;
    private Unit unit;

    public enum Unit {
        CM
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
