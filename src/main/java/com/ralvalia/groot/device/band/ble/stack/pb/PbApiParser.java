package com.ralvalia.groot.device.band.ble.stack.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Turns the payload of the band's answer into the result a request reports.
 */
public abstract class PbApiParser<T> {

    public abstract T parse(ByteString data) throws InvalidProtocolBufferException;
}
