/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account.data;

import com.xiaomi.passport.data.XMPassportInfo;

public class SetPasswordParams {
    public final String userName;
    public final String pwd;
    public final String ticket;
    public final String passToken;
    public final String serviceId;
    public final XMPassportInfo passportApiInfo;

    private SetPasswordParams(Builder b) {
        userName = b.userName;
        pwd = b.pwd;
        ticket = b.ticket;
        passToken = b.passToken;
        serviceId = b.serviceId;
        passportApiInfo = b.passportApiInfo;
    }

    public static class Builder {
        private String userName;
        private String pwd;
        private String ticket;
        private String passToken;
        private String serviceId;
        private XMPassportInfo passportApiInfo;

        public Builder(String userName) {
            this.userName = userName;
        }

        public Builder password(String pwd) {
            this.pwd = pwd;
            return this;
        }

        public Builder ticket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder passToken(String passToken) {
            this.passToken = passToken;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder passportApiInfo(XMPassportInfo passportApiInfo) {
            this.passportApiInfo = passportApiInfo;
            return this;
        }

        public SetPasswordParams build() {
            return new SetPasswordParams(this);
        }
    }
}
