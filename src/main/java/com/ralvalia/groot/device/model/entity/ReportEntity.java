/*
 * A Serializable report record. Gson maps area_code, dial_id and version_name to camel-case
 * fields; state and timestamp match by name. Unlike most entities here, the getters return raw
 * values, so strings may be null. StatisticalReportEntity wraps it as its data.
 */
package com.ralvalia.groot.device.model.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportEntity implements Serializable {
    @SerializedName("area_code")
    private String areaCode;
    @SerializedName("dial_id")
    private String dialId;
    private String state;
    /**
     * An int, so the value must fit in a signed 32-bit range when set or parsed.
     */
    private int timestamp;
    @SerializedName("version_name")
    private String versionName;

    public String getAreaCode() {
        return areaCode;
    }

    public String getDialId() {
        return dialId;
    }

    public String getState() {
        return state;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setDialId(String dialId) {
        this.dialId = dialId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
