/*
 * Stand-in for the card-service (TSM) SDK's common response body (error code and description).
 */
package com.miui.tsmclient.common.data;

public class CommonResponseInfo {
    private int errorCode;
    private String errorDesc;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
