/*
 * A plain mutable bean of six values: the strings did and model, the ints sn and nonce, a sign
 * string and its int signVersion. Nothing here computes or verifies sign, which is stored exactly
 * as set.
 */
package com.ralvalia.ble.common.model.entity;

/**
 * What the watch tells the server about itself at bind.
 */
public class RalvaliaDeviceBindInfo {
    private String did;
    private String model;
    /**
     * Both sn and nonce are plain ints, so each stays 0 until it is set.
     */
    private int sn;
    private int nonce;
    private String sign;
    private int signVersion;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getNonce() {
        return nonce;
    }

    public void setNonce(int nonce) {
        this.nonce = nonce;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSignVersion() {
        return signVersion;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }
}
