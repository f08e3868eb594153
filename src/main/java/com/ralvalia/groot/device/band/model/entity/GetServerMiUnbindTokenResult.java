/*
 * Holds a reply code plus a Mi unbind token and a display uid read from the mi_unbind_token and
 * display_mi_uid keys. Both string getters turn null into an empty string, and code stays 0 when
 * the key is absent.
 */
package com.ralvalia.groot.device.band.model.entity;

import com.google.gson.annotations.SerializedName;

public class GetServerMiUnbindTokenResult {

    private int code;

    @SerializedName("mi_unbind_token")
    private String serverMiUnBindToken;

    @SerializedName("display_mi_uid")
    private String displayMiUid;

    public int getCode() {
        return code;
    }

    public String getDisplayMiUid() {
        return displayMiUid==null?"":displayMiUid;
    }

    public String getServerMiUnBindToken() {
        return serverMiUnBindToken==null?"":serverMiUnBindToken;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDisplayMiUid(String displayMiUid) {
        this.displayMiUid = displayMiUid;
    }

    public void setServerMiUnBindToken(String serverMiUnBindToken) {
        this.serverMiUnBindToken = serverMiUnBindToken;
    }
}
