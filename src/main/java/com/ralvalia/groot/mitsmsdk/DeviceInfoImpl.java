package com.ralvalia.groot.mitsmsdk;

import android.content.Context;

import com.miui.tsmclient.util.IDeviceInfo;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.global.device.Device;

import java.util.Collections;
import java.util.List;

public class DeviceInfoImpl implements IDeviceInfo {

    @Override
    public String getDeviceModel() {
        return "ryeexsake";
    }

    @Override
    public List<String> getSIMNumber() {
        return Collections.emptyList();
    }

    @Override
    public String getDeviceId(Context context) {
        // With no current device the id is just "ralvalia". Otherwise it is "ralvalia." plus the did,
        // e.g. did 42 gives "ralvalia.42".
        Device device = DeviceCenter.getInstance().getCurrentDevice();
        if (device == null) {
            return "ralvalia";
        }
        return "ralvalia." + device.getDid();
    }

    @Override
    public boolean isESEEnabled(Context context) {
        // The eSE is reported as enabled even when no device is connected.
        return true;
    }
}
