package com.ralvalia.groot.global.device.model;

import com.google.gson.annotations.SerializedName;

public class GetServerRalvaliaUnbindTokenResult {
    private int code;
    /**
     * Gson fills this field from the JSON key ralvalia_unbind_token. The getter returns "" when the
     * key is absent or null.
     */
    @SerializedName("ralvalia_unbind_token")
    private String serverUnBindToken;

    public int getCode() {
        return code;
    }

    public String getServerUnBindToken() {
        return serverUnBindToken == null ? "" : serverUnBindToken;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setServerUnBindToken(String serverUnBindToken) {
        this.serverUnBindToken = serverUnBindToken;
    }
}
