package com.ralvalia.groot.global.device.model;

/**
 * The server's answer to an unbind by device token: 0 unbound, other codes as the server sends.
 */
public class UnBindDeviceResult {
    private int code;

    public int getCode() {
        return code;
    }
}
