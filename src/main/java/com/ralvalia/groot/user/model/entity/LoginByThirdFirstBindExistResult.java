/*
 * Plain public-field holder for a login response that carries an account uid, service and refresh
 * tokens with expiries, the norlatix and mi token pairs, a verify_token and a numeric code. It has
 * no getters, so strings absent from the JSON stay null and numbers stay 0.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

public class LoginByThirdFirstBindExistResult {
    public String uid;
    @SerializedName("service_token")
    public String serviceToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("service_expire")
    public long serviceExpire;
    @SerializedName("refresh_expire")
    public long refreshExpire;
    @SerializedName("norlatix_token")
    public String norlatixToken;
    @SerializedName("norlatix_expire")
    public long norlatixExpire;
    @SerializedName("mi_access_token")
    public String miAccessToken;
    @SerializedName("mi_access_expire")
    public long miAccessExpire;
    @SerializedName("mi_id")
    public String miId;
    @SerializedName("verify_token")
    public String verifyToken;
    /**
     * code has no annotation and uses its field name as the key; its values are not interpreted
     * here.
     */
    public int code;
}
