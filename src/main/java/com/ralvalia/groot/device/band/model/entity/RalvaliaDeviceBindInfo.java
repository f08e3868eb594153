/*
 * Holds device bind info: did, model and sign strings plus int sn, nonce and sign_ver fields.
 */
package com.ralvalia.groot.device.band.model.entity;

public class RalvaliaDeviceBindInfo {
    public String did;
    public String model;
    public String sign;
    public int sn;
    public int nonce;
    public int sign_ver;
}
