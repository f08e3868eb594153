/*
 * Implements the smart-card terminal channel by relaying each command byte array to the connected
 * wearable through DeviceCenter's BLE service and returning its reply. open() and close() do
 * nothing, so the connection is checked on every transceive() call.
 */
package com.ralvalia.groot.mitsmsdk;

import android.content.Context;

import com.miui.tsmclient.util.LogUtils;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.lib.common.util.ByteUtil;
import com.dalmedor.smartcard.terminal.external.IChannel;

import java.io.IOException;

public class ChannelImpl implements IChannel {

    private Context mContext;

    public ChannelImpl(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void open() {
    }

    @Override
    public byte[] transceive(byte[] bytes) throws IOException {
        try {
            // empty response when no device is connected
            byte[] ret = new byte[0];
            // Without a connected device the command is not sent and a zero-length array is
            // returned rather than an error.
            if (DeviceCenter.getInstance().isDeviceConnected()) {
                ret = DeviceCenter.getInstance().getWearBleService().startSeExecuteApduOpen(bytes);
            }
            LogUtils.i("FitSend:" + ByteUtil.byteToString(bytes) + "\nFitRec :" + ByteUtil.byteToString(ret));
            return ret;
        } catch (Exception e) {
            LogUtils.e("ChannelImpl transmit occurred exception", e);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void close() {
    }
}
