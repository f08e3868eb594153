/*
 * Pairs an int res value with an int colour value for one dial colour choice. Both are set in the
 * constructor, and the setters can change them later.
 */
package com.ralvalia.groot.device.model.entity;

public class DeviceDialColorBean {

    private int res;
    private int colorValue;

    public DeviceDialColorBean(int res, int colorValue) {
        this.res = res;
        this.colorValue = colorValue;
    }

    public int getColorValue() {
        return colorValue;
    }

    public int getRes() {
        return res;
    }

    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
