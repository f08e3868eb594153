/*
 * Describes one device app entry by name, numeric app id and an int img value. getName turns a
 * null name into an empty string.
 */
package com.ralvalia.groot.device.model.entity;

public class DeviceAppInfo {

    private String name;

    private int appId;

    private int img;

    public int getAppId() {
        return appId;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }
}
