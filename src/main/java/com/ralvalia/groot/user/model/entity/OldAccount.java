/*
 * Holds account credentials that Gson binds from snake_case JSON keys: two uids, four tokens and a
 * long expiry beside each token. String getters turn null into an empty string, while the long
 * fields read 0 when unset or absent from the JSON. Setters store values exactly as given, so the
 * null handling happens only on read.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

public class OldAccount {

    /**
     * Each SerializedName fixes the JSON key, so a Java field can be renamed freely, but editing a
     * key string changes which JSON value fills the field.
     */
    @SerializedName("mi_access_expire")
    private long miAccessExpire;
    @SerializedName("mi_access_token")
    private String miAccessToken;
    @SerializedName("mi_uid")
    private String miUid;
    @SerializedName("norlatix_expire")
    private long norlatixExpire;
    @SerializedName("norlatix_token")
    private String norlatixToken;
    @SerializedName("ralvalia_refresh_expire")
    private long ralvaliaRefreshExpire;
    @SerializedName("ralvalia_refresh_token")
    private String ralvaliaRefreshToken;
    @SerializedName("ralvalia_service_expire")
    private long ralvaliaServiceExpire;
    @SerializedName("ralvalia_service_token")
    private String ralvaliaServiceToken;
    @SerializedName("ralvalia_uid")
    private String ralvaliaUid;

    /**
     * A primitive long, so a missing key leaves 0 rather than null; callers cannot tell an absent
     * expiry from an explicit 0.
     */
    public long getMiAccessExpire() {
        return miAccessExpire;
    }

    public String getMiAccessToken() {
        // A key that is absent or JSON null yields "" here, so callers can compare or concatenate
        // without null checks.
        return miAccessToken == null ? "" : miAccessToken;
    }

    public String getMiUid() {
        return miUid == null ? "" : miUid;
    }

    public long getNorlatixExpire() {
        return norlatixExpire;
    }

    public String getNorlatixToken() {
        return norlatixToken == null ? "" : norlatixToken;
    }

    public long getRalvaliaRefreshExpire() {
        return ralvaliaRefreshExpire;
    }

    public String getRalvaliaRefreshToken() {
        return ralvaliaRefreshToken == null ? "" : ralvaliaRefreshToken;
    }

    public long getRalvaliaServiceExpire() {
        return ralvaliaServiceExpire;
    }

    public String getRalvaliaServiceToken() {
        return ralvaliaServiceToken == null ? "" : ralvaliaServiceToken;
    }

    public String getRalvaliaUid() {
        return ralvaliaUid == null ? "" : ralvaliaUid;
    }

    public void setMiAccessExpire(long miAccessExpire) {
        this.miAccessExpire = miAccessExpire;
    }

    public void setMiAccessToken(String miAccessToken) {
        // Null is stored as is; getMiAccessToken still reports it as an empty string.
        this.miAccessToken = miAccessToken;
    }

    public void setMiUid(String miUid) {
        this.miUid = miUid;
    }

    public void setNorlatixExpire(long norlatixExpire) {
        this.norlatixExpire = norlatixExpire;
    }

    public void setNorlatixToken(String norlatixToken) {
        this.norlatixToken = norlatixToken;
    }

    public void setRalvaliaRefreshExpire(long ralvaliaRefreshExpire) {
        this.ralvaliaRefreshExpire = ralvaliaRefreshExpire;
    }

    public void setRalvaliaRefreshToken(String ralvaliaRefreshToken) {
        this.ralvaliaRefreshToken = ralvaliaRefreshToken;
    }

    public void setRalvaliaServiceExpire(long ralvaliaServiceExpire) {
        this.ralvaliaServiceExpire = ralvaliaServiceExpire;
    }

    public void setRalvaliaServiceToken(String ralvaliaServiceToken) {
        this.ralvaliaServiceToken = ralvaliaServiceToken;
    }

    public void setRalvaliaUid(String ralvaliaUid) {
        this.ralvaliaUid = ralvaliaUid;
    }
}
