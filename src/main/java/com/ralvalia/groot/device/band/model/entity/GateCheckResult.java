/*
 * Carries a check outcome as an int code, 0 until set, plus a protobuf ByteString uid; both
 * setters return this so calls can be chained.
 */
package com.ralvalia.groot.device.band.model.entity;

import com.google.protobuf.ByteString;

public class GateCheckResult {
    private int code=0;
    private ByteString uid;

    public int getCode() {
        return code;
    }

    public ByteString getUid() {
        return uid;
    }

    public GateCheckResult setCode(int code) {
        this.code = code;
        return  this;
    }

    public GateCheckResult setUid(ByteString uid) {
        this.uid = uid;
        return  this;
    }
}
