/*
 * Binding parameters identifying a device and its signed bind request: did, MAC, model, product
 * and serial numbers, nonce, signature with its version, and token. String getters return "" for
 * unset fields, and int fields default to 0. toString is built from the raw fields.
 */
package com.ralvalia.groot.global.device.model;

public class BindInfo {
    private String did;
    private String mac;
    private String model;
    private int pid;
    private int sn;
    private int nonce;
    private String sign;
    private int signVersion;
    /**
     * Held as plain text with the other fields, and toString includes it.
     */
    private String token;

    public String getDid() {
        return did == null ? "" : did;
    }

    public String getMac() {
        return mac == null ? "" : mac;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public int getNonce() {
        return nonce;
    }

    public int getPid() {
        return pid;
    }

    public String getSign() {
        return sign == null ? "" : sign;
    }

    public int getSignVersion() {
        return signVersion;
    }

    public int getSn() {
        return sn;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNonce(int nonce) {
        this.nonce = nonce;
    }

    public void setPid(int pid) {
        this.pid = pid;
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

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Uses the raw fields, not the getters, so an unset string prints as 'null' where its getter
     * would give "". The output contains sign and token verbatim.
     */
    @Override
    public String toString() {
        return "BindInfo{" +
                "did='" + did + '\'' +
                ", mac='" + mac + '\'' +
                ", model='" + model + '\'' +
                ", pid=" + pid +
                ", sn=" + sn +
                ", nonce=" + nonce +
                ", sign='" + sign + '\'' +
                ", signVersion=" + signVersion +
                ", token='" + token + '\'' +
                '}';
    }
}
