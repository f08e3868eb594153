/*
 * Result of a login holding a status code plus several uids, tokens and their expiry values, all
 * as public fields.
 */
package com.ralvalia.groot.user.model.entity;

public class LoginByMiFirstCreateNewResult {

    public String ralvalia_uid;
    public String ralvalia_service_token;
    public String ralvalia_refresh_token;
    public long ralvalia_service_expire;
    public long ralvalia_refresh_expire;
    /**
     * Status code of the whole result.
     */
    public int code;
    public String mi_uid;
    public String mi_access_token;
    public long mi_access_expire;
    public String norlatix_token;
    public long norlatix_expire;

    public LoginByMiFirstCreateNewResult() {
    }
}
