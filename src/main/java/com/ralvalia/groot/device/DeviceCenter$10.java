/*
 * Runnable that starts binding the device held in DeviceCenter.bindingDevice, keeping the caller's
 * listener and the device for the nested bind callbacks to use.
 */
package com.ralvalia.groot.device;

import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.listener.OnDeviceBindListener;

public class DeviceCenter$10 implements Runnable {
    public final DeviceCenter this$0;
    public final Device val$device;
    public final OnDeviceBindListener val$listener;

    public DeviceCenter$10(DeviceCenter deviceCenter, OnDeviceBindListener onDeviceBindListener, Device device) {
        this.this$0 = deviceCenter;
        this.val$listener = onDeviceBindListener;
        this.val$device = device;
    }

    @Override
    public void run() {
        // Binds bindingDevice, not val$device; val$device is read later only for its pid.
        this.this$0.bindingDevice.bind(new DeviceCenter$10$1(this));
    }
}
