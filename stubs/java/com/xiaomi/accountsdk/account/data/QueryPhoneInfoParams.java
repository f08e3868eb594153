/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

public class QueryPhoneInfoParams {
    public final String phone;
    public final String ticket;
    public final String ticketToken;
    public final ActivatorPhoneInfo activatorPhoneInfo;

    private QueryPhoneInfoParams(Builder b) {
        phone = b.phone;
        ticket = b.ticket;
        ticketToken = b.ticketToken;
        activatorPhoneInfo = b.activatorPhoneInfo;
    }

    public static class Builder {
        private String phone;
        private String ticket;
        private String ticketToken;
        private ActivatorPhoneInfo activatorPhoneInfo;

        public Builder phoneTicket(String phone, String ticket) {
            this.phone = phone;
            this.ticket = ticket;
            return this;
        }

        public Builder phoneTicketToken(String phone, String ticketToken) {
            this.phone = phone;
            this.ticketToken = ticketToken;
            return this;
        }

        public Builder phoneHashActivatorToken(ActivatorPhoneInfo activatorPhoneInfo) {
            this.activatorPhoneInfo = activatorPhoneInfo;
            return this;
        }

        public QueryPhoneInfoParams build() {
            return new QueryPhoneInfoParams(this);
        }
    }
}
