/*
 * Runnable with the same structure as BandDeviceServiceImpl$37, but it sends the APDU as
 * DEV_SE_EXECUTE_APDU_OPEN with Crypto.CRYPTO.OPEN, and 20000L in place of 40000L. The
 * caller-owned wrapper and lock carry the reply from BandDeviceServiceImpl$38$1 back to the thread
 * waiting on that lock.
 */
package com.ralvalia.groot.device.band.service;

import com.google.protobuf.ByteString;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;

public class BandDeviceServiceImpl$38 implements Runnable {
    public final BandDeviceServiceImpl service;
    public final byte[] apdu;
    public final ByteStringWrapper wrapper;
    public final Object lock;

    public BandDeviceServiceImpl$38(BandDeviceServiceImpl bandDeviceService, ByteStringWrapper byteStringWrapper, Object obj, byte[] bArr) {
        this.service = bandDeviceService;
        this.wrapper = byteStringWrapper;
        this.lock = obj;
        this.apdu = bArr;
    }

    @Override // java.lang.Runnable
    public void run() {
        BandDeviceServiceImpl$38$1 callback = new BandDeviceServiceImpl$38$1(this);
        // The identity parser passes the response ByteString through unchanged to the callback.
        PbApi.sendRawCmd(this.service.wearDevice.getBleManager(), PBRbp.CMD.DEV_SE_EXECUTE_APDU_OPEN, this.apdu, Crypto.CRYPTO.OPEN, 20000L, new PbApiParser<ByteString>() {
            @Override // com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser
            public ByteString parse(ByteString pbRes) {
                return pbRes;
            }
        }, callback);
    }
}
