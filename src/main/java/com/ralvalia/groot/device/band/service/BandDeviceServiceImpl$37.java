/*
 * Runnable that sends one APDU byte array as a raw DEV_SE_EXECUTE_APDU command through the
 * device's BLE manager, using RC4 crypto. The reply comes back through BandDeviceServiceImpl$37$1.
 */
package com.ralvalia.groot.device.band.service;

import com.google.protobuf.ByteString;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApi;
import com.ralvalia.groot.device.band.ble.stack.pb.PbApiParser;
import com.ralvalia.groot.device.band.ble.stack.pb.entity.PBRbp;
import com.ralvalia.groot.lib.ble.stack.crypto.Crypto;

public class BandDeviceServiceImpl$37 implements Runnable {
    public final BandDeviceServiceImpl service;
    public final byte[] apdu;
    /**
     * The caller owns the wrapper and lock and shares them with this task. The callback fills the
     * wrapper and then notifies on the lock, so the caller can wait on the lock for the result.
     */
    public final ByteStringWrapper wrapper;
    public final Object lock;

    public BandDeviceServiceImpl$37(BandDeviceServiceImpl bandDeviceService, ByteStringWrapper byteStringWrapper, Object obj, byte[] bArr) {
        this.service = bandDeviceService;
        this.wrapper = byteStringWrapper;
        this.lock = obj;
        this.apdu = bArr;
    }

    @Override
    public void run() {
        BandDeviceServiceImpl$37$1 callback = new BandDeviceServiceImpl$37$1(this);
        // The parser returns its input, so the callback receives the reply ByteString as it is.
        PbApi.sendRawCmd(this.service.wearDevice.getBleManager(), PBRbp.CMD.DEV_SE_EXECUTE_APDU, this.apdu, Crypto.CRYPTO.RC4, 40000L, new PbApiParser<ByteString>() {
            @Override
            public ByteString parse(ByteString pbRes) {
                return pbRes;
            }
        }, callback);
    }
}
