/*
 * Stand-in for the Mi account OAuth SDK's result (the SDK is not served): an authorization code,
 * or an error code and message.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String code;
    private final int errorCode;
    private final String errorMessage;

    XiaomiOAuthResults(String code, int errorCode, String errorMessage) {
        this.code = code;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return code == null;
    }

    public String getCode() {
        return code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
