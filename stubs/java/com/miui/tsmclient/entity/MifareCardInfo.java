/*
 * Stand-in for the card-service (TSM) SDK's Mifare card: a blank door card the service writes on
 * the secure element, with the product it was made for.
 */
package com.miui.tsmclient.entity;

import android.os.Parcel;

public class MifareCardInfo extends CardInfo {

    public int mMifareCardType;
    public String mProductId;

    public MifareCardInfo() {
        super("MIFARE");
    }

    public String getProductId() {
        return mProductId == null ? "" : mProductId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mMifareCardType);
        dest.writeString(mProductId);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mMifareCardType = in.readInt();
        mProductId = in.readString();
    }

    public static final Creator<MifareCardInfo> CREATOR = new Creator<MifareCardInfo>() {
        @Override
        public MifareCardInfo createFromParcel(Parcel in) {
            MifareCardInfo info = new MifareCardInfo();
            info.readFromParcel(in);
            return info;
        }

        @Override
        public MifareCardInfo[] newArray(int size) {
            return new MifareCardInfo[size];
        }
    };
}
