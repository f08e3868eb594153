/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class CheckRegPhoneParams {
    public final String phone;
    public final String ticket;
    public final String hashedSimId;
    public final String vKey2;
    public final String vKey2Nonce;
    public final String deviceId;
    public final String region;
    public final android.app.Application application;

    private CheckRegPhoneParams(Builder b) {
        phone = b.phone;
        ticket = b.ticket;
        hashedSimId = b.hashedSimId;
        vKey2 = b.vKey2;
        vKey2Nonce = b.vKey2Nonce;
        deviceId = b.deviceId;
        region = b.region;
        application = b.application;
    }

    public static class Builder {
        private String phone;
        private String ticket;
        private String hashedSimId;
        private String vKey2;
        private String vKey2Nonce;
        private String deviceId;
        private String region;
        private android.app.Application application;

        public Builder phoneTicket(String phone, String ticket) {
            this.phone = phone;
            this.ticket = ticket;
            return this;
        }

        public Builder activatedPhone(String hashedSimId, String vKey2, String vKey2Nonce) {
            this.hashedSimId = hashedSimId;
            this.vKey2 = vKey2;
            this.vKey2Nonce = vKey2Nonce;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public Builder application(android.app.Application application) {
            this.application = application;
            return this;
        }

        public CheckRegPhoneParams build() {
            return new CheckRegPhoneParams(this);
        }
    }
}
