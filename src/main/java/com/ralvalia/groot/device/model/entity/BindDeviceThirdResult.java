/*
 * Carries a device-bind reply: an int code and an Extend block holding mid, token and username
 * strings. Extend is a static nested class, so it can be created without an outer instance. No
 * getter replaces null, so callers must check extend and each of its fields before use.
 */
package com.ralvalia.groot.device.model.entity;

public class BindDeviceThirdResult {
    private int code;
    private Extend extend;

    public int getCode() {
        return code;
    }

    public Extend getExtend() {
        return extend;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    public static class Extend {
        private String mid;
        private String token;
        private String username;

        public String getMid() {
            return mid;
        }

        public String getToken() {
            return token;
        }

        public String getUsername() {
            return username;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
