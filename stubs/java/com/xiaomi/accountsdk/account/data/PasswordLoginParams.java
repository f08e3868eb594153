/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class PasswordLoginParams {
    public final String userId;
    public final String password;
    public final String serviceId;
    public final String captCode;
    public final String captIck;
    public final String ticketToken;

    private PasswordLoginParams(Builder b) {
        userId = b.userId;
        password = b.password;
        serviceId = b.serviceId;
        captCode = b.captCode;
        captIck = b.captIck;
        ticketToken = b.ticketToken;
    }

    public static class Builder {
        private String userId;
        private String password;
        private String serviceId;
        private String captCode;
        private String captIck;
        private String ticketToken;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setCaptCode(String captCode) {
            this.captCode = captCode;
            return this;
        }

        public Builder setCaptIck(String captIck) {
            this.captIck = captIck;
            return this;
        }

        public Builder setTicketToken(String ticketToken) {
            this.ticketToken = ticketToken;
            return this;
        }

        public PasswordLoginParams build() {
            return new PasswordLoginParams(this);
        }
    }
}
