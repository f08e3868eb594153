package com.ralvalia.watch.adapter.model.entity;

/**
 * The watch's classic Bluetooth name and address (for calls).
 */
public class BTProperty {
    private String name;
    private String mac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
