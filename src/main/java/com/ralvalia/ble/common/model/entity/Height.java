package com.ralvalia.ble.common.model.entity;

public class Height {
    private int height;
    private Unit unit;

    public enum Unit {
        CM
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
