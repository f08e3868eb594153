/*
 * Stand-in for the card-service (TSM) SDK's request kinds.
 */
package com.miui.tsmclient.common.net.request;

public class BaseRequest {
    public enum RequestType {
        AUTH
    }
}
