/*
 * Describes one device from a server reply; Gson maps device_token and is_mi_bind onto camelCase
 * fields and matches the other keys by field name. The String getters replace null with an empty
 * string, so absent keys read as "", while pid stays 0 and isMiBind stays false when missing.
 */
package com.ralvalia.groot.device.band.model.entity;

import com.google.gson.annotations.SerializedName;

public class ServerDevice {
    private int pid;
    private String model;

    private String mac;
    private String did;
    @SerializedName("device_token")
    private String deviceToken;
    @SerializedName("is_mi_bind")
    private boolean isMiBind;

    public String getDeviceToken() {
        return deviceToken==null?"":deviceToken;
    }

    public String getDid() {
        return did==null?"":did;
    }

    public String getMac() {
        return mac==null?"":mac;
    }

    public String getModel() {
        return model==null?"":model;
    }

    public int getPid() {
        return pid;
    }

    public boolean isMiBind() {
        return isMiBind;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMiBind(boolean miBind) {
        isMiBind = miBind;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
