/*
 * Holds a result code plus a refreshed access token and its long expiry, bound by Gson from
 * snake_case keys. The token getter returns "" in place of null; code and expiry read 0 when
 * missing.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

public class RefreshMiAccessTokenResult {

    private int code;
    @SerializedName("mi_access_expire")
    private long miAccessExpire;
    @SerializedName("mi_access_token")
    private String miAccessToken;

    public int getCode() {
        return code;
    }

    public long getMiAccessExpire() {
        return miAccessExpire;
    }

    /**
     * An absent or null token reads as "", so an empty string here is how callers see that no
     * token came back.
     */
    public String getMiAccessToken() {
        return miAccessToken == null ? "" : miAccessToken;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMiAccessExpire(long miAccessExpire) {
        this.miAccessExpire = miAccessExpire;
    }

    public void setMiAccessToken(String miAccessToken) {
        this.miAccessToken = miAccessToken;
    }
}
