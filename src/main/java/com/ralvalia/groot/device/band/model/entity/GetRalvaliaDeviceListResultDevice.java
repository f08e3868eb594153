/*
 * Describes one device in a device list reply, with Gson mapping the snake_case JSON keys onto the
 * camelCase fields; mac needs no annotation because its key matches the field name. Every String
 * getter returns an empty string in place of null, so a key missing from the JSON reads as ""
 * rather than null, while isMiBind stays false when absent.
 */
package com.ralvalia.groot.device.band.model.entity;

import com.google.gson.annotations.SerializedName;

public class GetRalvaliaDeviceListResultDevice {
    private String mac;
    @SerializedName("ralvalia_did")
    private String ralvaliaDid;
    @SerializedName("is_mi_bind")
    private boolean isMiBind;
    @SerializedName("ralvalia_model")
    private String ralvaliaModel;
    @SerializedName("ralvalia_device_token")
    private String ralvaliaDeviceToken;

    public String getMac() {
        return mac==null?"":mac;
    }

    public String getRalvaliaDeviceToken() {
        return ralvaliaDeviceToken==null?"":ralvaliaDeviceToken;
    }

    public String getRalvaliaDid() {
        return ralvaliaDid==null?"":ralvaliaDid;
    }

    public String getRalvaliaModel() {
        return ralvaliaModel==null?"":ralvaliaModel;
    }

    public boolean isMiBind() {
        return isMiBind;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMiBind(boolean miBind) {
        isMiBind = miBind;
    }

    public void setRalvaliaDeviceToken(String ralvaliaDeviceToken) {
        this.ralvaliaDeviceToken = ralvaliaDeviceToken;
    }

    public void setRalvaliaDid(String ralvaliaDid) {
        this.ralvaliaDid = ralvaliaDid;
    }

    public void setRalvaliaModel(String ralvaliaModel) {
        this.ralvaliaModel = ralvaliaModel;
    }
}
