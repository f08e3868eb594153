/*
 * Holds a pid, a version string and a nested Device carrying a MAC string. getDevice may return
 * null when no device was set. The version and MAC getters return "" for null.
 */
package com.ralvalia.groot.device.model.entity;

public class RegisterDevice {

    private Device device;
    private int pid;
    private String version;


    public Device getDevice() {
        return device;
    }

    public int getPid() {
        return pid;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Wraps only the MAC string; it is a separate type from RalvaliaDeviceType.Device.
     */
    public static class Device {

        private String mac;

        public String getMac() {
            return mac == null ? "" : mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }


}
