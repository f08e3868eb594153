/*
 * Stand-in for the card-service (TSM) SDK's card entity (the SDK is a payment/NFC service that no
 * registry serves): the fields and members the app and the vendored SDK pieces use. A card is
 * known by its type and applet id (AID); the service stand-in (com.miui.tsmclient.Facade) fills the
 * rest.
 */
package com.miui.tsmclient.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CardInfo implements Parcelable {

    public enum Status {
        ACTIVE, NEGATIVE, IN_BLACKLIST, DATA_ILLEGAL, START_DATE_INVALID, END_DATE_INVALID
    }

    /** The card types of the day tickets (vendored ticket pieces). */
    public static final Set<String> TICKET_TYPE_SET = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("ST_1_DAY_PASS", "ST_3_DAY_PASS")));

    public String mCardType;
    public String mAid;
    public String mCardName;
    public String mCardNo;
    public Status mStatus;
    public boolean mHasIssue;
    public boolean mIsReadSECorrectly = true;
    public int mCardBalance;
    public String mStartDate;
    public String mEndDate;
    public boolean mServiceAvailable = true;

    public CardInfo(String cardType) {
        mCardType = cardType;
    }

    /** The AID the card's applet has on the secure element. */
    public String mapAid() {
        return mAid;
    }

    public boolean isServiceAvailable() {
        return mServiceAvailable;
    }

    public JSONObject serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("card_type", mCardType);
            json.put("aid", mAid);
            json.put("card_name", mCardName);
            json.put("card_no", mCardNo);
            json.put("status", mStatus == null ? null : mStatus.name());
            json.put("has_issue", mHasIssue);
            json.put("balance", mCardBalance);
            json.put("start_date", mStartDate);
            json.put("end_date", mEndDate);
        } catch (JSONException ignore) {
        }
        return json;
    }

    public CardInfo parse(JSONObject json) {
        if (json != null) {
            mCardType = json.optString("card_type", mCardType);
            mAid = json.optString("aid", mAid);
            mCardName = json.optString("card_name", mCardName);
            mCardNo = json.optString("card_no", mCardNo);
            String status = json.optString("status", null);
            mStatus = status == null || status.equals("null") ? mStatus : Status.valueOf(status);
            mHasIssue = json.optBoolean("has_issue", mHasIssue);
            mCardBalance = json.optInt("balance", mCardBalance);
            mStartDate = json.optString("start_date", mStartDate);
            mEndDate = json.optString("end_date", mEndDate);
        }
        return this;
    }

    /** Takes the state another reading of the same card holds. */
    public void updateInfo(CardInfo other) {
        if (other == null) {
            return;
        }
        mCardName = other.mCardName;
        mCardNo = other.mCardNo;
        mStatus = other.mStatus;
        mHasIssue = other.mHasIssue;
        mIsReadSECorrectly = other.mIsReadSECorrectly;
        mCardBalance = other.mCardBalance;
        mStartDate = other.mStartDate;
        mEndDate = other.mEndDate;
        mServiceAvailable = other.mServiceAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardType);
        dest.writeString(mAid);
        dest.writeString(mCardName);
        dest.writeString(mCardNo);
        dest.writeInt(mStatus == null ? -1 : mStatus.ordinal());
        dest.writeInt(mHasIssue ? 1 : 0);
        dest.writeInt(mIsReadSECorrectly ? 1 : 0);
        dest.writeInt(mCardBalance);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeInt(mServiceAvailable ? 1 : 0);
    }

    public void readFromParcel(Parcel in) {
        mCardType = in.readString();
        mAid = in.readString();
        mCardName = in.readString();
        mCardNo = in.readString();
        int status = in.readInt();
        mStatus = status < 0 ? null : Status.values()[status];
        mHasIssue = in.readInt() == 1;
        mIsReadSECorrectly = in.readInt() == 1;
        mCardBalance = in.readInt();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mServiceAvailable = in.readInt() == 1;
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            CardInfo info = new CardInfo(null);
            info.readFromParcel(in);
            return info;
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
