/*
 * Holds a signed unbind token made of did, sign, nonce, sn and a sign version read from the
 * sign_version key. The String getters return empty strings for null, and the numeric fields stay
 * 0 when missing from the JSON.
 */
package com.ralvalia.groot.device.band.model.entity;

import com.google.gson.annotations.SerializedName;

public class ServerUnbindToken {
    private int nonce;
    private String sign;
    @SerializedName("sign_version")
    private int signVersion;
    private int sn;
    private String did;

    public String getDid() {
        return did==null?"":did;
    }

    public int getNonce() {
        return nonce;
    }

    public String getSign() {
        return sign==null?"":sign;
    }

    public int getSignVersion() {
        return signVersion;
    }

    public int getSn() {
        return sn;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setNonce(int nonce) {
        this.nonce = nonce;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }
}
