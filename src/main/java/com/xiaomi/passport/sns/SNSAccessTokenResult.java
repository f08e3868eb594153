/*
 * Immutable result of exchanging an authorization code, built by SNSManager from the "data" object
 * of the server response. SNSManager then fetches location to do the actual login, and it forwards
 * openId when the user has to confirm binding an account.
 */
package com.xiaomi.passport.sns;

/**
 * @see {@link SNSManager}
 */
public class SNSAccessTokenResult {
    public final String accessToken;
    public final String openId;
    /**
     * Taken from "expires_in" with optLong, so it is 0 when the server leaves that key out.
     */
    public final long expiresIn;
    public final String location;

    private SNSAccessTokenResult(Builder builder) {
        accessToken = builder.accessToken;
        openId = builder.openId;
        expiresIn = builder.expiresIn;
        location = builder.location;
    }

    /**
     * Any field that is not set stays null, or 0 for expiresIn; SNSManager always sets all four,
     * using "" or 0 for keys the response lacks.
     */
    public static class Builder {
        private String accessToken;
        private String openId;
        private long expiresIn;
        private String location;

        public Builder accessToken(String accessToken) {

            this.accessToken = accessToken;
            return this;
        }

        public Builder openId(String openId) {

            this.openId = openId;
            return this;
        }

        public Builder expiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public SNSAccessTokenResult build() {
            return new SNSAccessTokenResult(this);
        }
    }
}
