/*
 * Receives a login response from JSON through Gson's @SerializedName keys, with public fields and
 * also getters and setters. The string getters return "" for a null field, but code that reads the
 * public fields directly gets the raw null. It holds the account tokens with their expiries, the
 * mi-side id and token pairs, and the third-party icon and name.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The key is_new is read here into a boolean, whereas LoginByPasswordResult reads the same key
 * into an int. The JSON value must therefore suit whichever class it is parsed into.
 */
public class LoginByThirdResult {
    /**
     * 是否首次登陆
     */
    @SerializedName("is_new")
    public boolean isFirstLogin;

    /**
     * 用户uid
     */
    @SerializedName("uid")
    public String ralvaliaUid;

    /**
     * auth_token is stored as received and read through getAuthToken, which turns null into "".
     */
    @SerializedName("auth_token")
    public String authToken;

    /**
     * ryeex的serviceToken
     */
    @SerializedName("service_token")
    public String ralvaliaServiceToken;
    /**
     * ryeex的refreshToken
     */
    @SerializedName("refresh_token")
    public String ralvaliaRefreshToken;
    /**
     * ryeex的serviceToken过期时间
     */
    @SerializedName("service_expire")
    public long ralvaliaServiceExpire;
    /**
     * ryeex的refreshToken过期时间
     */
    @SerializedName("refresh_expire")
    public long ralvaliaRefreshExpire;

    /**
     * mi的uid
     */
    @SerializedName("mi_id")
    public String miUid;
    /**
     * mi的mipayToken
     */
    @SerializedName("norlatix_token")
    public String norlatixToken;
    /**
     * mi的mipayToken过期时间
     */
    @SerializedName("norlatix_expire")
    public long norlatixExpire;
    /**
     * mi的AccessToken
     */
    @SerializedName("mi_access_token")
    public String miAccessToken;
    /**
     * mi的AccessToken过期时间
     */
    @SerializedName("mi_access_expire")
    public long miAccessExpire;

    /**
     * third_icon and third_name are copied as received; their getters default them to "".
     */
    @SerializedName("third_icon")
    public String thirdIcon;
    @SerializedName("third_name")
    public String thirdName;

    /**
     * Each string getter in this class turns a null field into "", so callers can use the result
     * without a null check.
     */
    public String getAuthToken() {
        return authToken == null ? "" : authToken;
    }

    /**
     * The long getters return stored values as they are; an absent key yields 0.
     */
    public long getMiAccessExpire() {
        return miAccessExpire;
    }

    public String getMiAccessToken() {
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

    /**
     * Returns false when is_new was absent, since a boolean field defaults to false.
     */
    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public String getThirdIcon() {
        return thirdIcon == null ? "" : thirdIcon;
    }

    public String getThirdName() {
        return thirdName == null ? "" : thirdName;
    }

    /**
     * The setters assign the public fields directly and apply no null handling; a null set here is
     * turned into "" only by the matching getter.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public void setMiAccessExpire(long miAccessExpire) {
        this.miAccessExpire = miAccessExpire;
    }

    public void setMiAccessToken(String miAccessToken) {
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

    public void setThirdIcon(String thirdIcon) {
        this.thirdIcon = thirdIcon;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }
}
