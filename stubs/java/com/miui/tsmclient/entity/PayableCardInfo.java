/*
 * Stand-in for the card-service (TSM) SDK's payable card (a transit card that is issued and
 * recharged through paid orders): its fees by action, the orders not yet finished, the trade log
 * read from the card, and the members the app calls.
 */
package com.miui.tsmclient.entity;

import android.os.Parcel;

import com.dalmedor.smartcard.model.TradeLog;
import com.miui.tsmclient.pay.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayableCardInfo extends CardInfo {

    /** Texts the service shows with a card. */
    public static class CardUIInfo {
        public String mCardDetailDesc;
    }

    public int mIssueFee;
    public int mGroupType;
    public CardUIInfo mCardUIInfo;
    public Map<FeeInfo.ActionType, List<FeeInfo>> mActionType2FeeInfoListMap = new HashMap<>();
    public List<FeeInfo> mActiveFeeInfos;
    public List<OrderInfo> mUnfinishOrderInfos = new ArrayList<>();
    public List<TradeLog> mTradeLogs = new ArrayList<>();

    public PayableCardInfo(String cardType) {
        super(cardType);
    }

    /** The fees on offer now: issuing ones until the card is issued, recharging ones after. */
    public List<FeeInfo> getActiveFeeInfoList() {
        return mActionType2FeeInfoListMap.get(mHasIssue ? FeeInfo.ActionType.recharge : FeeInfo.ActionType.issue);
    }

    /** True while an issuing order was paid but the card was not issued yet. */
    public boolean hasIssueOrder() {
        for (OrderInfo order : mUnfinishOrderInfos) {
            for (ActionToken token : order.mActionTokens) {
                if (token.mType == ActionToken.TokenType.issue) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void updateInfo(CardInfo other) {
        super.updateInfo(other);
        if (other instanceof PayableCardInfo) {
            PayableCardInfo payable = (PayableCardInfo) other;
            mUnfinishOrderInfos = new ArrayList<>(payable.mUnfinishOrderInfos);
            mTradeLogs = new ArrayList<>(payable.mTradeLogs);
            mActiveFeeInfos = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mIssueFee);
        dest.writeInt(mGroupType);
        dest.writeString(mCardUIInfo == null ? null : mCardUIInfo.mCardDetailDesc);
        dest.writeInt(mActionType2FeeInfoListMap.size());
        for (Map.Entry<FeeInfo.ActionType, List<FeeInfo>> entry : mActionType2FeeInfoListMap.entrySet()) {
            dest.writeString(entry.getKey().name());
            dest.writeTypedList(entry.getValue());
        }
        dest.writeTypedList(mUnfinishOrderInfos);
        dest.writeInt(mTradeLogs.size());
        for (TradeLog log : mTradeLogs) {
            dest.writeString(log.getTradeDate());
            dest.writeString(log.getTradeTime());
            dest.writeInt(log.getTradeType());
            dest.writeInt(log.getAuAmount());
        }
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mIssueFee = in.readInt();
        mGroupType = in.readInt();
        String desc = in.readString();
        if (desc != null) {
            mCardUIInfo = new CardUIInfo();
            mCardUIInfo.mCardDetailDesc = desc;
        }
        mActionType2FeeInfoListMap = new HashMap<>();
        for (int n = in.readInt(); n > 0; n--) {
            FeeInfo.ActionType type = FeeInfo.ActionType.valueOf(in.readString());
            mActionType2FeeInfoListMap.put(type, in.createTypedArrayList(FeeInfo.CREATOR));
        }
        mUnfinishOrderInfos = in.createTypedArrayList(OrderInfo.CREATOR);
        mTradeLogs = new ArrayList<>();
        for (int n = in.readInt(); n > 0; n--) {
            mTradeLogs.add(new TradeLog(in.readString(), in.readString(), in.readInt(), in.readInt()));
        }
    }

    public static final Creator<PayableCardInfo> CREATOR = new Creator<PayableCardInfo>() {
        @Override
        public PayableCardInfo createFromParcel(Parcel in) {
            PayableCardInfo info = new PayableCardInfo(null);
            info.readFromParcel(in);
            return info;
        }

        @Override
        public PayableCardInfo[] newArray(int size) {
            return new PayableCardInfo[size];
        }
    };
}
