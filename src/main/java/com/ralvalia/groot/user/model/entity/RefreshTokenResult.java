package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * These keys lack the ralvalia_ prefix that OldAccount uses. Unlike the other result classes, these
 * getters return null as-is when a key is absent, so callers must check for null.
 */
public class RefreshTokenResult {

    @SerializedName("refresh_expire")
    private long refreshExpire;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("service_expire")
    private long serviceExpire;
    @SerializedName("service_token")
    private String serviceToken;
    private String uid;

    public long getRefreshExpire() {
        return refreshExpire;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getServiceExpire() {
        return serviceExpire;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public String getUid() {
        return uid;
    }

    public void setRefreshExpire(long refreshExpire) {
        this.refreshExpire = refreshExpire;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setServiceExpire(long serviceExpire) {
        this.serviceExpire = serviceExpire;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
