/*
 * Holds the device object of the registration response; getMac returns an empty string instead of
 * null, while getDid may return null.
 */
package com.ralvalia.groot.device.model.entity;

/**
 * Result of api/v1/user/register_device: the device as the server registered it, with its did.
 */
public class RegisterDeviceResult {

    private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public static class Device {

        private String did;

        private String mac;

        public String getDid() {
            return did;
        }

        /**
         * Callers get an empty string, not null, when the response has no MAC.
         */
        public String getMac() {
            return mac == null ? "" : mac;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
