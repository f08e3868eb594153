/*
 * Holds a Mi device id read from the mi_did key; the getter returns an empty string when it is
 * absent.
 */
package com.ralvalia.groot.device.band.model.entity;

import com.google.gson.annotations.SerializedName;

public class ServerMijiaDevice {

    @SerializedName("mi_did")
    private String miDid;

    public String getMiDid() {
        return miDid==null?"":miDid;
    }

    public void setMiDid(String miDid) {
        this.miDid = miDid;
    }
}
