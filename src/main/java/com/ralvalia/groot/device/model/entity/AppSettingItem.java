/*
 * Pairs an app id with an on/off flag for one app setting, and getAppId returns an empty string
 * instead of null.
 */
package com.ralvalia.groot.device.model.entity;

public class AppSettingItem {

    private String appId;

    private boolean isOpen;

    public String getAppId() {
        return appId == null ? "" : appId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
