/*
 * Stand-in for the card-service (TSM) SDK's authorization constants.
 */
package com.miui.tsmclient.net;

public class TSMAuthContants {
    public enum ActionType {
        ISSUE, RECHARGE
    }

    public enum BusinessType {
        st_daily
    }
}
