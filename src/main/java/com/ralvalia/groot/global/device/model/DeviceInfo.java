/*
 * Carries five string fields that describe a device (did, fwVer, mac, model and uid) through plain
 * getters and setters. Nothing is checked or normalised, and each getter returns null until its
 * setter has run.
 */
package com.ralvalia.groot.global.device.model;

public class DeviceInfo {
    private String did;
    private String fwVer;
    private String mac;
    private String model;
    private String uid;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
