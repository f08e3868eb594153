/*
 * Stand-in for the card-service (TSM) SDK's recharge order record: one paid recharge of a card and
 * where it stands.
 */
package com.miui.tsmclient.entity;

public class RechargeOrderInfo {
    public String mOrderId;
    /** Amount reaching the card, in fen. */
    public int mRechargeFee;
    public long mTime;
    public boolean mSuccess;
    public boolean mRetriable;
    public boolean mRefundable;
}
