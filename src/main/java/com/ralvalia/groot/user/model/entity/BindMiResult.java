/*
 * Gson result of binding an account, carrying a status code, an access token, its expiry and a
 * uid. The getters turn a missing token or uid into an empty string.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

public class BindMiResult {
    /**
     * Values compared against code: 0 means success, and the other two name specific bind errors.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_NOT_SAME_DEVICE = 1;
    public static final int CODE_ERROR_BING_OTHER_RALVALIA = 101702;


    private int code;
    @SerializedName("mi_access_expire")
    private long miAccessExpire;
    @SerializedName("mi_access_token")
    private String miAccessToken;
    @SerializedName("mi_uid")
    private String miUid;


    public int getCode() {
        return code;
    }

    public long getMiAccessExpire() {
        return miAccessExpire;
    }

    /**
     * Returns "" instead of null when the key was absent, so callers can use it without a null
     * check.
     */
    public String getMiAccessToken() {
        return miAccessToken == null ? "":miAccessToken;
    }

    public String getMiUid() {
        return miUid == null ? "":miUid;
    }

    public BindMiResult setCode(int code) {
        this.code = code;
        return this;
    }

    public BindMiResult setMiAccessExpire(long miAccessExpire) {
        this.miAccessExpire = miAccessExpire;
        return this;
    }

    public BindMiResult setMiAccessToken(String miAccessToken) {
        this.miAccessToken = miAccessToken;
        return this;
    }

    public BindMiResult setMiUid(String miUid) {
        this.miUid = miUid;
        return this;
    }
}
