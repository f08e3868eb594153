/*
 * Wraps a single Mi device id whose getter returns an empty string when none is set.
 */
package com.ralvalia.groot.device.band.model.entity;

public class MiDid {
    private String did;

    public String getDid() {
        return did==null? "":did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
