/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class SendPhoneTicketParams {
    public final String phone;
    public final String captchaCode;
    public final String captchaIck;
    public final ActivatorPhoneInfo activatorPhoneInfo;
    public final String serviceId;
    public final String region;

    private SendPhoneTicketParams(Builder b) {
        phone = b.phone;
        captchaCode = b.captchaCode;
        captchaIck = b.captchaIck;
        activatorPhoneInfo = b.activatorPhoneInfo;
        serviceId = b.serviceId;
        region = b.region;
    }

    public static Builder copyFrom(SendPhoneTicketParams p) {
        Builder b = new Builder();
        b.phone = p.phone;
        b.captchaCode = p.captchaCode;
        b.captchaIck = p.captchaIck;
        b.activatorPhoneInfo = p.activatorPhoneInfo;
        b.serviceId = p.serviceId;
        b.region = p.region;
        return b;
    }

    public static class Builder {
        private String phone;
        private String captchaCode;
        private String captchaIck;
        private ActivatorPhoneInfo activatorPhoneInfo;
        private String serviceId;
        private String region;

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder captchaCode(String captchaCode, String captchaIck) {
            this.captchaCode = captchaCode;
            this.captchaIck = captchaIck;
            return this;
        }

        public Builder phoneHashActivatorToken(ActivatorPhoneInfo activatorPhoneInfo) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }

        public SendPhoneTicketParams build() {
            return new SendPhoneTicketParams(this);
        }
    }
}
