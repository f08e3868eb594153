/*
 * Stand-in for the card-service (TSM) SDK's request error holder.
 */
package com.miui.tsmclient.net.request.base;

public class BaseRequest {
    public static class ErrorInfo {
        public int mErrorCode;
        public String mErrorDesc;

        public ErrorInfo(int errorCode, String errorDesc) {
            mErrorCode = errorCode;
            mErrorDesc = errorDesc;
        }
    }

    public static class ErrorInfoWrapper {
        public ErrorInfo mErrorInfo;
    }
}
