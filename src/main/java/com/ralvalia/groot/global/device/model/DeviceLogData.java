/*
 * Chunk of device log: raw bytes plus a session id and a sequence number. The setters return this
 * so a chunk can be built in one chain, e.g. new
 * DeviceLogData().setSn(1).setSessionId(2).setContent(bytes).
 */
package com.ralvalia.groot.global.device.model;

public class DeviceLogData {
    private byte[] content;
    private int sessionId;
    private int sn;

    public byte[] getContent() {
        return content;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getSn() {
        return sn;
    }

    /**
     * Stores the array reference as given, so later writes to the caller's array show through
     * getContent.
     */
    public DeviceLogData setContent(byte[] content) {
        this.content = content;
        return this;
    }

    public DeviceLogData setSessionId(int sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public DeviceLogData setSn(int sn) {
        this.sn = sn;
        return this;
    }
}
