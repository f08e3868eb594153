/*
 * Mutable holder through which an asynchronous callback passes a ByteString result to the caller.
 */
package com.ralvalia.groot.device.band.service;

import com.google.protobuf.ByteString;

public class ByteStringWrapper {
    public ByteString data = null;
}
