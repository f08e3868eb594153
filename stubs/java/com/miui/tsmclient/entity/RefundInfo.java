/*
 * Stand-in for the card-service (TSM) SDK's refund answer.
 */
package com.miui.tsmclient.entity;

public class RefundInfo {
    private final int responseCode;
    private final String responseDesc;

    public RefundInfo(int responseCode, String responseDesc) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }
}
