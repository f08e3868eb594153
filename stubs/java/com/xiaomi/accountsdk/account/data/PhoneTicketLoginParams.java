/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class PhoneTicketLoginParams {
    public final String phone;
    public final String ticketToken;
    public final ActivatorPhoneInfo activatorPhoneInfo;
    public final String ticket;
    public final String serviceId;
    public final String[] hashedEnvFactors;

    private PhoneTicketLoginParams(Builder b) {
        phone = b.phone;
        ticketToken = b.ticketToken;
        activatorPhoneInfo = b.activatorPhoneInfo;
        ticket = b.ticket;
        serviceId = b.serviceId;
        hashedEnvFactors = b.hashedEnvFactors;
    }

    public static Builder copyFrom(PhoneTicketLoginParams p) {
        Builder b = new Builder();
        b.phone = p.phone;
        b.ticketToken = p.ticketToken;
        b.activatorPhoneInfo = p.activatorPhoneInfo;
        b.ticket = p.ticket;
        b.serviceId = p.serviceId;
        b.hashedEnvFactors = p.hashedEnvFactors;
        return b;
    }

    public static class Builder {
        private String phone;
        private String ticketToken;
        private ActivatorPhoneInfo activatorPhoneInfo;
        private String ticket;
        private String serviceId;
        private String[] hashedEnvFactors;

        public Builder phoneTicketToken(String phone, String ticketToken) {
            this.phone = phone;
            this.ticketToken = ticketToken;
            return this;
        }

        public Builder activatorPhoneTicket(ActivatorPhoneInfo activatorPhoneInfo, String ticket) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            this.ticket = ticket;
            return this;
        }

        public Builder verifiedActivatorPhone(ActivatorPhoneInfo activatorPhoneInfo) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder hashedEnvFactors(String[] hashedEnvFactors) {
            this.hashedEnvFactors = hashedEnvFactors;
            return this;
        }

        public PhoneTicketLoginParams build() {
            return new PhoneTicketLoginParams(this);
        }
    }
}
