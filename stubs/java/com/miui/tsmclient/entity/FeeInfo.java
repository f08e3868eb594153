/*
 * Stand-in for the card-service (TSM) SDK's fee option: what the user pays (mPayFee) and what
 * reaches the card (mRechargeFee), in fen, for one action.
 */
package com.miui.tsmclient.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FeeInfo implements Parcelable {

    public enum ActionType {
        issue, recharge
    }

    public ActionType mActionType;
    public int mPayFee;
    public int mRechargeFee;

    public FeeInfo(ActionType actionType, int payFee, int rechargeFee) {
        mActionType = actionType;
        mPayFee = payFee;
        mRechargeFee = rechargeFee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mActionType.name());
        dest.writeInt(mPayFee);
        dest.writeInt(mRechargeFee);
    }

    public static final Creator<FeeInfo> CREATOR = new Creator<FeeInfo>() {
        @Override
        public FeeInfo createFromParcel(Parcel in) {
            return new FeeInfo(ActionType.valueOf(in.readString()), in.readInt(), in.readInt());
        }

        @Override
        public FeeInfo[] newArray(int size) {
            return new FeeInfo[size];
        }
    };
}
