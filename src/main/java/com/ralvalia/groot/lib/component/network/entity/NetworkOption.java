/*
 * Settings for a request client: tag, user agent, debug flag, retry count and interval, and
 * default headers. There are no setters, so only the tag constructor and Builder.build fill the
 * fields. Builder.build copies the builder's values onto a new option.
 */
package com.ralvalia.groot.lib.component.network.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Network Option
 */

public class NetworkOption {
    private String tag;
    private String userAgent;
    private boolean isDebug;
    private int maxRetryCount;
    private long retryInterval;
    private Map<String, String> headers;

    /**
     * Direct construction leaves headers null and both retry values 0. The Builder supplies an
     * empty map and defaults of 3 and 500 instead.
     */
    public NetworkOption(String tag) {
        this.tag = tag;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public String getTag() {
        return tag;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public static final class Builder {
        private String tag;
        private String userAgent;
        private boolean isDebug;
        private final Map<String, String> headers = new HashMap<>();
        /**
         * Kept when setMaxRetryCount or setRetryInterval is never called.
         */
        private int maxRetryCount = 3;
        private long retryInterval = 500L;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        public Builder setMaxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        public Builder setRetryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public Builder addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        public NetworkOption build() {
            NetworkOption option = new NetworkOption(tag);
            option.userAgent = this.userAgent;
            option.isDebug = this.isDebug;

            option.maxRetryCount = this.maxRetryCount;
            option.retryInterval = this.retryInterval;
            // The builder's own map is handed over, not copied. A later addHeader on the same
            // Builder therefore also changes options it has already built.
            option.headers = this.headers;
            return option;
        }
    }
}
