/*
 * Public fields whose names equal the JSON keys that OldAccount maps through SerializedName, so
 * the same key set fills either class.
 */
package com.ralvalia.groot.user.model.entity;

public class RegisterResult {
    public long mi_access_expire;
    public String mi_access_token;
    public String mi_uid;
    public long norlatix_expire;
    public String norlatix_token;
    public long ralvalia_refresh_expire;
    public String ralvalia_refresh_token;
    public long ralvalia_service_expire;
    public String ralvalia_service_token;
    public String ralvalia_uid;
}
