/*
 * Stand-in for the card-service (TSM) SDK's authorization failure.
 */
package com.miui.tsmclient.net;

public class AuthApiException extends Exception {
    public int mErrorCode;
    public String mErrorMsg;

    public AuthApiException(int errorCode, String errorMsg) {
        super(errorMsg);
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }
}
