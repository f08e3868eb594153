/*
 * Plain public-field holder for a login response that carries the account uid, service and refresh
 * tokens with expiries, the norlatix and mi token pairs and a numeric code. Gson maps the
 * snake_case keys through @SerializedName, and no getters guard against null.
 */
package com.ralvalia.groot.user.model.entity;

import com.google.gson.annotations.SerializedName;

public class LoginByThirdFirstBindOrCreateNewResult {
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
    public int code;
}
